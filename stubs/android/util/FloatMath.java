/*
 * STAND-IN: android.util.FloatMath, which MarkControlView and MakeupView call,
 * left the Android framework with API 23. This replacement serves the one
 * member they call.
 */
package android.util;

public class FloatMath {
	public static float sqrt(float value){
		return (float)Math.sqrt(value);
	}
}
