/*
 * Holds one user's day of smoking counts: a plan, a total and twenty-four hourly counts, filled
 * from a device packet, a server object or a table row. The date is an int in yyyyMMdd form, e.g.
 * 20140212.
 */
package com.aldara.bean;

/**
 * One day of the esmoking_data table: its plan, its puffs and the puffs of each hour. A device
 * packet fills one half of the day (half_date 0: hours 00-11, 1: hours 12-23).
 */
public class DayData {

	private int date;
	private int half_date;
	/** -1: no plan for this day. */
	private int num_plan = -1;
	private int num_actual;
	/**
	 * Indexed by hour 0 to 23; a half-day packet fills only twelve of these and leaves the other
	 * half at 0.
	 */
	private int[] nums = new int[24];

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getHalf_date() {
		return half_date;
	}

	public void setHalf_date(int half_date) {
		this.half_date = half_date;
	}

	public int getNum_plan() {
		return num_plan;
	}

	public void setNum_plan(int num_plan) {
		this.num_plan = num_plan;
	}

	public int getNum_actual() {
		return num_actual;
	}

	public void setNum_actual(int num_actual) {
		this.num_actual = num_actual;
	}

	/**
	 * @param hour 0 to 23, the column num_00 to num_23
	 */
	public int getNum(int hour) {
		return nums[hour];
	}

	public void setNum(int hour, int num) {
		nums[hour] = num;
	}
}
