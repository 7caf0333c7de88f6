/*
 * Scans for nearby Bluetooth devices and lists each one's name and signal strength, with a banner
 * ad below. The receiver built in onCreate adds or replaces an entry in arrayList for each device
 * reported. The runnable posted from onResume ticks every second, restarting discovery and marking
 * devices the last scan missed. onPause undoes what onResume sets up, so the two must stay paired.
 */
package com.quadalio.sakaigawa;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class sakaigawa extends Activity {

	ArrayList<sakaigawaListItem> arrayList = new ArrayList<sakaigawaListItem>();
	BluetoothAdapter bluetoothAdapter;
	sakaigawaBaseAdapter sakaigawaBaseAdapter;
	Handler handler = new Handler();
	Animation animation;
	BroadcastReceiver broadcastReceiver;
	Runnable runnable;
	AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		sakaigawaBaseAdapter = new sakaigawaBaseAdapter(this,R.id.listView, arrayList);
		animation = AnimationUtils.loadAnimation(this, R.anim.anim_run);
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(BluetoothDevice.ACTION_FOUND.equals(action))
				{
					BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// When the intent has no RSSI extra this falls back to Short.MIN_VALUE, which
					// the adapter prints as a number rather than treating the device as missing.
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					Boolean find = false;
					int byId=0;
					// Rows are matched by address, so a device reported twice keeps one row, and
					// the new item sets found back to true.
					for(int i=0;i<sakaigawa.this.arrayList.size();i++)
					{
						if(sakaigawa.this.arrayList.get(i).adress.equals(bluetoothDevice.getAddress()))
						{
							byId=i;
							find = true;
						}
					}
					if(!find)
					{
						sakaigawa.this.arrayList.add(new sakaigawaListItem(bluetoothDevice.getName(), bluetoothDevice.getAddress(), rssi));
					}
					else
					{
						sakaigawa.this.arrayList.set(byId,new sakaigawaListItem(bluetoothDevice.getName(), bluetoothDevice.getAddress(), rssi));
					}
					// Setting the adapter again makes the list redraw from arrayList.
					ListView listView = findViewById(R.id.listView);
					listView.setAdapter(sakaigawaBaseAdapter);
				}
			}
		};
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(broadcastReceiver, intentFilter);

		this.adView = new AdView(this);
		this.adView.setAdUnitId("YOUR_AD_UNIT_ID");
		this.adView.setAdSize(AdSize.BANNER);
		LinearLayout linearLayout = findViewById(R.id.linearLayoutAdView);
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.build();
		this.adView.loadAd(adRequest);

		runnable = new Runnable(){
			// Once discovery stops, ticks alternate: the first idle tick closes the scan by ageing
			// entries, and the next starts a new scan.
			Boolean waiting = false;
			public void run()
			{
				if(!bluetoothAdapter.isEnabled())
				{
					bluetoothAdapter.enable();
				}

				ImageView imageView = findViewById(R.id.imageViewState);
				imageView.startAnimation(animation);
				if(!bluetoothAdapter.isDiscovering())
				{
					if(!waiting)
					{
						// An entry still marked found was seen in this scan; any other gets -100,
						// which the adapter draws with all segments grey. Clearing found means the
						// next scan must report it again.
						for (int i=0;i<arrayList.size();i++) {
							sakaigawaListItem sakaigawaListItem = arrayList.get(i);
							if(!arrayList.get(i).found)
							{
								sakaigawaListItem.rssi = -100;
							}
							sakaigawaListItem.found = false;
							arrayList.set(i, sakaigawaListItem);
						}
						ListView listView = findViewById(R.id.listView);                    
						listView.setAdapter(sakaigawaBaseAdapter);
						animation.cancel();
						waiting = true;
						}
					else if(waiting)
					{
						bluetoothAdapter.startDiscovery();
						waiting = false;
					}
				}
				// Reposts itself until onPause removes it.
				handler.postDelayed(this, 1000);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		bluetoothAdapter.cancelDiscovery();
		handler.removeCallbacks(runnable);
		unregisterReceiver(broadcastReceiver);
		// onResume adds a new banner, so this one is taken out and destroyed.
		((LinearLayout)findViewById(R.id.linearLayoutAdView)).removeView(adView);
		adView.destroy();
		// Devices are found again from scratch after the next onResume.
		arrayList.clear();
		ListView listView = findViewById(R.id.listView);                    
		listView.setAdapter(sakaigawaBaseAdapter);
	}
}
