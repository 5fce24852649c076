/*
 * Carries one coil reading between the database, the reading lists and their adapters; the time
 * stays a preformatted string, so it is shown exactly as stored.
 */
package com.aldara.bean;

/**
 * One coil reading: voltage, resistance, power and when it was taken (MM/dd/yyyy HH:mm:ss).
 */
public class VrpInfo {

	private double voltage;
	private double resistance;
	private double power;
	private String time;

	public double getVoltage() {
		return voltage;
	}

	public void setVoltage(double voltage) {
		this.voltage = voltage;
	}

	public double getResistance() {
		return resistance;
	}

	public void setResistance(double resistance) {
		this.resistance = resistance;
	}

	public double getPower() {
		return power;
	}

	public void setPower(double power) {
		this.power = power;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
