/*
 * Distinct integer codes, 11 through 17, that label each kind of request so a response can be
 * matched by value.
 */
package com.zentetor;

class Request_Code {
    public static final int CAMERA_CAPTURE=11;
    public static final int IMAGE_SELECT=12;
    public static final int COLOR_SELECT=13;
    public static final int PRODUCT_SELECT=14;
    public static final int PRODUCTS=15;
    public static final int CUSTOM_COLOR=16;
    public static final int HOME=17;
}
