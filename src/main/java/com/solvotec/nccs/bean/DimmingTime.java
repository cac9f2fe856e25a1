package com.solvotec.nccs.bean;

/**
 * An hour shown on the dimming wheel.
 */
public class DimmingTime {
	private final String hour;

	public DimmingTime(String hour) {
		this.hour = hour;
	}

	public String getHour() {
		return hour;
	}

	@Override
	public String toString() {
		return hour;
	}
}
