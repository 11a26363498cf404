/*
 * Shares the display density, 1.0 until Main_Activity stores the real value.
 */
package com.zentetor;

class Device {
	////////////////////// Members /////////////////////
	public static float density = 1.0f;
}
