/*
 * Reuses the voltage list's rows and layout, changing only the value text to the resistance
 * followed by the ohm sign, such as "0.5Ω".
 */
package com.aldara.esmoking.adapter;

import android.content.Context;

import com.aldara.bean.VrpInfo;

import java.util.List;

/**
 * The stored coil readings, a row each: its time and its resistance.
 */
public class VrpResistanceAdapter extends VrpVoltageAdapter {

	public VrpResistanceAdapter(Context context, List<VrpInfo> list) {
		super(context, list);
	}

	@Override
	protected String valueOf(VrpInfo vrpInfo) {
		return vrpInfo.getResistance() + "Ω";
	}
}
