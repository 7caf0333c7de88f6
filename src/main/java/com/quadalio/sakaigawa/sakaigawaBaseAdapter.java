/*
 * Turns each list entry into a row that shows the device name, or its address when the name is
 * null or empty, plus a ten-segment signal meter. getView reuses a recycled row when it gets one
 * and inflates listview otherwise. It then repaints every field, so nothing from an earlier entry
 * survives.
 */
package com.quadalio.sakaigawa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class sakaigawaBaseAdapter extends ArrayAdapter<sakaigawaListItem>
{
	LayoutInflater layoutInflater_;

	public sakaigawaBaseAdapter(Context context, int textViewResourceId,
			ArrayList<sakaigawaListItem> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		sakaigawaListItem sakaigawaListItem = getItem(position);
		if (null == convertView) {
			convertView = layoutInflater_.inflate(
					R.layout.listview, null);
		}
		if(null == sakaigawaListItem.name || sakaigawaListItem.name.length() ==0)
		{
			((TextView)convertView.findViewById(R.id.name)).setText(sakaigawaListItem.adress);
			((TextView)convertView.findViewById(R.id.name)).setTextSize(16);
		}
		else
		{
			((TextView)convertView.findViewById(R.id.name)).setText(sakaigawaListItem.name);
			((TextView)convertView.findViewById(R.id.name)).setTextSize(16);
		}

		// Every segment is first reset to dark, because a reused row may still carry the grey of a
		// weaker reading.
		convertView.findViewById(R.id.Sig9).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig8).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig7).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig6).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig5).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig4).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig3).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig2).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig1).setBackgroundColor(0xFF2C2C2C);
		convertView.findViewById(R.id.Sig0).setBackgroundColor(0xFF2C2C2C);
		// Each threshold the reading falls below greys one more segment from Sig9 down, so
		// stronger signals leave more segments dark. For -62 the first six checks hold: Sig9 to
		// Sig4 turn grey and Sig3 to Sig0 stay dark. Steps are 5 dBm wide down to -65, then 10.
		if(sakaigawaListItem.rssi<-35)
		{
			convertView.findViewById(R.id.Sig9).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-40)
		{
			convertView.findViewById(R.id.Sig8).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-45)
		{
			convertView.findViewById(R.id.Sig7).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-50)
		{
			convertView.findViewById(R.id.Sig6).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-55)
		{
			convertView.findViewById(R.id.Sig5).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-60)
		{
			convertView.findViewById(R.id.Sig4).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-65)
		{
			convertView.findViewById(R.id.Sig3).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-75)
		{
			convertView.findViewById(R.id.Sig2).setBackgroundColor(0xFF909090);
		}
		if(sakaigawaListItem.rssi<-85)
		{
			convertView.findViewById(R.id.Sig1).setBackgroundColor(0xFF909090);
		}
		// -100 is the value the activity gives devices missing from the last scan. It greys every
		// segment and blanks the number, while any other reading is shown as text.
		if(sakaigawaListItem.rssi == -100)
		{
			convertView.findViewById(R.id.Sig0).setBackgroundColor(0xFF909090);
			((TextView)convertView.findViewById(R.id.rssi)).setText("");
		}
		else
		{
			((TextView)convertView.findViewById(R.id.rssi)).setText(String.valueOf(sakaigawaListItem.rssi));
		}
		return convertView;
	}
}
