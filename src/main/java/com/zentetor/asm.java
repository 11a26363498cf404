/*
 * Declares static native entry points that work on ARGB int pixel arrays and byte grayscale or
 * mask buffers; the implementations live in the "asm" shared library.
 */
package com.zentetor;

public class asm 
{		
	static 
	{
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError, class
		// initialization fails, and every later use of asm fails.
		System.loadLibrary("asm");
	}
	
	public static native int[] detect(int[] pixels, int mWidth, int mHeight, String strCascade1Name, String strCascade2Name);
	public static native void  getImg8(int[] pixels, int mWidth, int mHeight, byte[] gray);
	public static native void  makeEGMask(byte[] gray, int mWidth, int mHeight, int r, int sigma, byte[] buf);
	public static native int   makeGrayEGMask(int[] pixels, byte[] skin_mask, byte[] gMask, int width, int height, int r, int sigma);
	public static native void  gaussianBlur(byte[] gray, int mWidth, int mHeight, int r, int sigma, byte[] buf);
	public static native void  setZero(byte[] gray, int mWidth, int mHeight, byte threshold, byte[] buffer);	
	
}
