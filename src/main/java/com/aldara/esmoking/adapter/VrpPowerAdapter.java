/*
 * Lists coil readings like its parent but shows each reading's power with a W suffix, so 4.1
 * becomes "4.1W".
 */
package com.aldara.esmoking.adapter;

import android.content.Context;

import com.aldara.bean.VrpInfo;

import java.util.List;

/**
 * The stored coil readings, a row each: its time and its power.
 */
public class VrpPowerAdapter extends VrpVoltageAdapter {

	public VrpPowerAdapter(Context context, List<VrpInfo> list) {
		super(context, list);
	}

	@Override
	protected String valueOf(VrpInfo vrpInfo) {
		return vrpInfo.getPower() + "W";
	}
}
