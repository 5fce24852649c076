/*
 * Binds the found device addresses to rows showing each device's name, and turns a tap on a row's
 * connect image into a connect call on the login screen for that address.
 */
package com.aldara.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldara.ble.BLeService;
import com.aldara.esmoking.R;

import java.util.List;

/**
 * The devices found by the search, one row an address; a row's connect image connects to it.
 */
public class LoginListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public LoginListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.login_item, parent, false);
		}
		final String address = list.get(position);
		TextView nameText = (TextView) convertView.findViewById(R.id.login_item_device_name_text);
		// The name is looked up in BLeService.deviceMap by address at bind time, so a name added
		// later shows only once the row is bound again.
		nameText.setText(BLeService.deviceMap.get(address));
		// The listener is set anew on each bind and captures this row's address, so a recycled row
		// connects to its current device; the cast requires the adapter to be built with a
		// LoginActivity as its context.
		convertView.findViewById(R.id.login_item_connect_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginActivity) context).invokeByListConnect(address);
			}
		});
		return convertView;
	}
}
