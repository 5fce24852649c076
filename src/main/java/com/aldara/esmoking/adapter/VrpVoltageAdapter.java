/*
 * Binds a list of coil readings to list rows; subclasses change only valueOf, so the power and
 * resistance lists share this row layout and binding.
 */
package com.aldara.esmoking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldara.bean.VrpInfo;
import com.aldara.esmoking.R;

import java.util.List;

/**
 * The stored coil readings, a row each: its time and its voltage.
 */
public class VrpVoltageAdapter extends BaseAdapter {

	private Context context;
	private List<VrpInfo> list;

	public VrpVoltageAdapter(Context context, List<VrpInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * @return the reading's value with its unit
	 */
	protected String valueOf(VrpInfo vrpInfo) {
		// Appends the unit to the double's default text, so 3.7 shows as "3.7V".
		return vrpInfo.getVoltage() + "V";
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
		// The position serves as the id, so an id is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list offers no recycled row; a recycled row is rebound in full
		// below, so nothing of its old reading remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.vrp_detail_item, parent, false);
		}
		VrpInfo vrpInfo = list.get(position);
		((TextView) convertView.findViewById(R.id.vrp_item_time_text)).setText(vrpInfo.getTime());
		((TextView) convertView.findViewById(R.id.vrp_item_value_text)).setText(valueOf(vrpInfo));
		return convertView;
	}
}
