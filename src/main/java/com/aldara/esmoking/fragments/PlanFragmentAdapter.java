/*
 * Binds planned days to rows of the Plan tab, showing each date as MM/dd/yyyy next to its planned
 * count.
 */
package com.aldara.esmoking.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldara.bean.DayData;
import com.aldara.esmoking.R;
import com.melvolin.Util;

import java.util.List;

/**
 * The planned days of the Plan tab. A row's date text carries the yyyyMMdd date as its tag.
 */
public class PlanFragmentAdapter extends BaseAdapter {

	private Context context;
	private List<DayData> list;

	public PlanFragmentAdapter(Context context, List<DayData> list) {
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
			// A recycled row is rebound fully, text and tag, so it never keeps an earlier day's
			// date.
			convertView = LayoutInflater.from(context).inflate(R.layout.frame_plan_item, parent, false);
		}
		DayData dayData = list.get(position);
		// Turned into text because formatDateWest and the tag both work on the eight-character
		// yyyyMMdd string.
		String date = String.valueOf(dayData.getDate());
		TextView dateText = (TextView) convertView.findViewById(R.id.plan_item_date_text);
		// The text is for display only; the tag keeps the raw date, so 20140212 shows as
		// 02/12/2014 but reads back as "20140212".
		dateText.setText(Util.formatDateWest(date));
		dateText.setTag(date);
		((TextView) convertView.findViewById(R.id.plan_item_value_text)).setText(String.valueOf(dayData.getNum_plan()));
		return convertView;
	}
}
