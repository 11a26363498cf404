/*
 * Distinct codes 1 to 5 naming each kind of returned outcome.
 */
package com.zentetor;

class Result_Code {
	public static final int HOME=1;
	public static final int CANCEL=2;
	public static final int COLOR_SELECT=3;
	public static final int PRODUCT_SELECT=4;
	public static final int CUSTOM_COLOR=5;
}
