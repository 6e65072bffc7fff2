/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves. There is no
 * vibrator here, so a vibration prints one line with its arguments.
 */
package com.nokia.mid.ui;

public final class DeviceControl {

	private DeviceControl() {
	}

	public static void startVibra(int frequency, long duration) {
		System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
	}
}
