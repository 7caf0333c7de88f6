/*
 * Runs the sakaigawa activity under Robolectric and checks its Bluetooth scan loop, device list
 * and ad strip by sending fake discovery broadcasts and advancing main-looper time. The found
 * helper posts one ACTION_FOUND intent and idles briefly so the activity's receiver handles it.
 * The tick helper advances one second so the scan loop takes its next step. The row and color
 * helpers build a fresh row view from the adapter and read its text and segment colours. Each test
 * starts from a new activity set up in launch.
 */
package com.quadalio.sakaigawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class sakaigawaTest {

	/**
	 * Colour the tests expect for a lit signal segment, with GREY for an unlit one.
	 */
	static final int DARK = 0xFF2C2C2C;
	static final int GREY = 0xFF909090;
	/**
	 * Index i here is segment i of a row's bar, read by color(row, i).
	 */
	static final int[] SEGMENTS = { R.id.Sig0, R.id.Sig1, R.id.Sig2, R.id.Sig3, R.id.Sig4,
			R.id.Sig5, R.id.Sig6, R.id.Sig7, R.id.Sig8, R.id.Sig9 };

	ActivityController<sakaigawa> controller;
	sakaigawa activity;
	BluetoothAdapter bluetoothAdapter;

	@Before
	public void launch() {
		// Frame callbacks stay paused, so time moves only when the tests idle the main looper.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(sakaigawa.class).setup();
		activity = controller.get();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void found(String address, String name, Short rssi) {
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		if (rssi != null) {
			// The cast stores a primitive short rather than a boxed Short. With null no RSSI is
			// sent, which tests the fallback.
			intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
		}
		activity.sendBroadcast(intent);
		// Twenty milliseconds of idling delivers the broadcast before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	ListView listView() {
		return activity.findViewById(R.id.listView);
	}

	View row(int position) {
		// A null convertView makes the adapter build a new row, so the view reflects current data,
		// not laid-out children.
		return listView().getAdapter().getView(position, null, listView());
	}

	int color(View row, int segment) {
		// Fails with ClassCastException if a segment background is not a plain ColorDrawable.
		return ((ColorDrawable) row.findViewById(SEGMENTS[segment]).getBackground()).getColor();
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void launchOpensMainScreen() {
		assertNotNull(((ImageView) activity.findViewById(R.id.imageViewState)).getDrawable());
		assertNotNull(listView());
		assertNotNull(activity.findViewById(R.id.linearLayoutAdView));
	}

	@Test
	public void scanLoopEnablesAnimatesAndAlternatesSweepAndDiscovery() {
		// Bluetooth is disabled and the animation cleared, so the first tick must restore both and
		// start discovery.
		bluetoothAdapter.disable();
		ImageView imageView = activity.findViewById(R.id.imageViewState);
		imageView.clearAnimation();
		tick();
		assertTrue(bluetoothAdapter.isEnabled());
		assertSame(activity.animation, imageView.getAnimation());
		assertTrue(bluetoothAdapter.isDiscovering());
		found("00:11:22:33:44:55", "one", (short) -50);
		// Cancelling stands for discovery ending. The next tick sweeps and clears found, and the
		// tick after restarts discovery.
		bluetoothAdapter.cancelDiscovery();
		tick();
		assertFalse(bluetoothAdapter.isDiscovering());
		assertFalse(activity.arrayList.get(0).found);
		tick();
		assertTrue(bluetoothAdapter.isDiscovering());
	}

	@Test
	public void foundDeviceAddsThenReplacesItsRow() {
		found("00:11:22:33:44:55", "one", (short) -50);
		found("00:11:22:33:44:66", "two", (short) -60);
		// A repeat address updates its row in place, so the count stays at 2 and the row stays at
		// position 0.
		found("00:11:22:33:44:55", "renamed", (short) -70);
		assertEquals(2, listView().getAdapter().getCount());
		assertEquals("renamed", text(row(0), R.id.name));
		assertEquals("-70", text(row(0), R.id.rssi));
		assertEquals("two", text(row(1), R.id.name));
	}

	@Test
	public void foundDeviceWithoutRssiFallsBackToShortMinValue() {
		found("00:11:22:33:44:55", "one", null);
		assertEquals(String.valueOf(Short.MIN_VALUE), text(row(0), R.id.rssi));
	}

	@Test
	public void sweepShowsDevicesNotReportedSinceAsNoSignal() {
		// Steps: start discovery, report two devices, end, sweep, restart, report only the first,
		// end, sweep. The second device then has no fresh report.
		tick();
		found("00:11:22:33:44:55", "one", (short) -50);
		found("00:11:22:33:44:66", "two", (short) -60);
		bluetoothAdapter.cancelDiscovery();
		tick();
		tick();
		found("00:11:22:33:44:55", "one", (short) -55);
		bluetoothAdapter.cancelDiscovery();
		tick();
		assertEquals("-55", text(row(0), R.id.rssi));
		assertEquals("", text(row(1), R.id.rssi));
		assertEquals(GREY, color(row(1), 0));
	}

	@Test
	public void rowShowsNameOrAddressReadingAndBar() {
		found("00:11:22:33:44:55", "one", (short) -62);
		// A null or empty name falls back to the address. At -62 only segments 0 to 3 are lit.
		found("00:11:22:33:44:66", null, (short) -62);
		found("00:11:22:33:44:77", "", (short) -62);
		assertEquals("one", text(row(0), R.id.name));
		assertEquals("00:11:22:33:44:66", text(row(1), R.id.name));
		assertEquals("00:11:22:33:44:77", text(row(2), R.id.name));
		assertEquals("-62", text(row(0), R.id.rssi));
		for (int segment = 0; segment < 10; segment++) {
			assertEquals(segment >= 4 ? GREY : DARK, color(row(0), segment));
		}
	}

	@Test
	public void barThresholds() {
		// The pairs bracket each edge: -35 lights segment 9 but -36 does not. -85 lights segment 1
		// while -86 lights only segment 0. -100 lights none and shows a blank reading.
		found("00:11:22:33:44:01", "a", (short) -35);
		found("00:11:22:33:44:02", "b", (short) -36);
		found("00:11:22:33:44:03", "c", (short) -85);
		found("00:11:22:33:44:04", "d", (short) -86);
		found("00:11:22:33:44:05", "e", (short) -100);
		assertEquals(DARK, color(row(0), 9));
		assertEquals(GREY, color(row(1), 9));
		assertEquals(DARK, color(row(2), 1));
		assertEquals(GREY, color(row(3), 1));
		assertEquals(DARK, color(row(3), 0));
		assertEquals(GREY, color(row(4), 0));
		assertEquals("", text(row(4), R.id.rssi));
	}

	@Test
	public void pauseStopsScanningAndEmptiesListThenResumeScansAgain() {
		tick();
		found("00:11:22:33:44:55", "one", (short) -50);
		// After pause the list is empty and new broadcasts add nothing. Ticks do not restart
		// discovery until resume.
		controller.pause();
		assertFalse(bluetoothAdapter.isDiscovering());
		assertEquals(0, listView().getAdapter().getCount());
		found("00:11:22:33:44:55", "one", (short) -50);
		tick();
		tick();
		assertEquals(0, listView().getAdapter().getCount());
		assertFalse(bluetoothAdapter.isDiscovering());
		controller.resume();
		tick();
		tick();
		assertTrue(bluetoothAdapter.isDiscovering());
		found("00:11:22:33:44:55", "one", (short) -50);
		assertEquals(1, listView().getAdapter().getCount());
	}

	@Test
	public void resumeAddsAdViewToAdStrip() {
		LinearLayout adStrip = activity.findViewById(R.id.linearLayoutAdView);
		assertEquals(1, adStrip.getChildCount());
		assertTrue(adStrip.getChildAt(0) instanceof AdView);
		// After pause and resume the strip still holds a single view, the activity's current
		// adView, not a second one.
		controller.pause().resume();
		assertEquals(1, adStrip.getChildCount());
		assertSame(activity.adView, adStrip.getChildAt(0));
	}
}
