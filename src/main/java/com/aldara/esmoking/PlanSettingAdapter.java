/*
 * Renders one row per DayData of the list it shares with PlanSettingActivity. Each row shows the
 * day and a month abbreviation taken from the int date, plus a number field for plan C. Rows are
 * recycled through a ViewHolder stored as the row's tag. Each number field is tagged with its
 * Integer date and each image with "img_" plus that date. The activity finds fields by date this
 * way, and the focus listener finds the image in the same row. The image drawable depends on
 * whether the row is first, last or in between, with a selected variant while the field has focus.
 */
package com.aldara.esmoking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldara.bean.DayData;
import com.melvolin.DateUtil;

import java.util.List;

public class PlanSettingAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Kept so the focus listener can look up a row's image by its tag.
	 */
	private ListView listView;
	private List<DayData> list;
	
	public PlanSettingAdapter(Context context, ListView listView, List<DayData> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DayData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// A new row is inflated only when no recycled view is passed; otherwise the holder in its
		// tag is reused. Either way, the labels, tags, image drawable and focus listener are set
		// again below for the current position.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_plan_setting_item, null);
			holder = new ViewHolder();
			holder.plan_setting_item_day_text = (TextView) convertView.findViewById(R.id.plan_setting_item_day_text);
			holder.plan_setting_item_month_text = (TextView) convertView.findViewById(R.id.plan_setting_item_month_text);
			holder.plan_setting_item_img = (ImageView) convertView.findViewById(R.id.plan_setting_item_img);
			holder.plan_setting_item_value_text = (EditText) convertView.findViewById(R.id.plan_setting_item_value_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The date is read as digits: characters 4–5 give the month passed to getMonthAbbr, and
		// characters 6–7 give the day shown. The int must therefore have at least eight digits, or
		// substring throws.
		int date = list.get(position).getDate();
		String dateStr = String.valueOf(date);
	
		holder.plan_setting_item_day_text.setText(dateStr.substring(6, 8));
		holder.plan_setting_item_month_text.setText(DateUtil.getMonthAbbr(dateStr.substring(4, 6)));
		holder.plan_setting_item_img.setTag("img_"+date);
		if(position == 0){
			holder.plan_setting_item_img.setBackgroundResource(R.drawable.plan_setting_item_img_first_default);
		}else if(position == list.size()-1){
			holder.plan_setting_item_img.setBackgroundResource(R.drawable.plan_setting_item_img_last_default);
		}else{
			holder.plan_setting_item_img.setBackgroundResource(R.drawable.plan_setting_item_img);
		}
		// An Integer tag, which the activity's findViewWithTag matches through equals. It is also
		// the source of the "img_" tag that the focus listener builds.
		holder.plan_setting_item_value_text.setTag(date);
		// A new listener on each bind keeps its position in step with the row when views are
		// recycled.
		holder.plan_setting_item_value_text.setOnFocusChangeListener(new ValueFocusListener(position));

		return convertView;
	}
		
	private class ValueFocusListener implements OnFocusChangeListener{
		
		private int position;
		public ValueFocusListener(int pos) {
			super();
			position = pos;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus switches the field and the row image to their selected drawables, and
			// losing focus switches both back. The first and last positions use their own image
			// variants, matching getView.
			ImageView imageView;
			if(hasFocus){
				((EditText) v).setBackgroundResource(R.drawable.edit_plan_c_bg_hint);
				// "img_" plus the field's Integer tag gives the same string that getView set on
				// this row's image.
				imageView = (ImageView) listView.findViewWithTag("img_"+v.getTag());
				if(position == 0){
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_first_selected);
				}else if(position == (list.size()-1)){
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_last_selected);
				}else{
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_selected);
				}
			}else{
				((EditText) v).setBackgroundResource(R.drawable.edit_plan_c_bg_default);
				imageView = (ImageView) listView.findViewWithTag("img_"+v.getTag());
				if(position == 0){
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_first_default);
				}else if(position == (list.size()-1)){
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_last_default);
				}else{
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img);
				}
			}
		}
	}
	
	class ViewHolder{
		private TextView plan_setting_item_day_text;
		private TextView plan_setting_item_month_text;
		private ImageView plan_setting_item_img;
		private EditText plan_setting_item_value_text;
    }
}
