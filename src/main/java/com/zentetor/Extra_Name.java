/*
 * Keys for intent extras passed between the app's activities, such as the product id and a
 * returned color; sender and receiver must use the same constant.
 */
package com.zentetor;

class Extra_Name {
	////////////////// Members /////////////////
	public static final String PICTURE_FILE = "Picture";
	public static final String PICTURE_ORIENTATION = "Orientation";
	public static final String PRODUCT_ID = "ProductID";
	public static final String FACE_PIXELS = "FacePixels";
	public static final String FACE_WIDTH = "FaceWidth";
	public static final String FACE_HEIGHT = "FaceHeight";
	public static final String IMAGE_WIDTH = "Width";
	public static final String IMAGE_HEIGHT = "Height";
	public static final String COLOR = "Color";
}
