/*
 * Declares four native blending routines in the "makeup" library. They share pixel buffers, a byte
 * weight mask, dimensions, a gamma and a color; alphaBlendingEXRF takes a second mask.
 */
package com.zentetor;

public class imagepro 
{		
	static 
	{
		// Runs once when the class is first used; a missing library makes class initialization
		// fail with UnsatisfiedLinkError.
		System.loadLibrary("makeup");
	}
	
	public static native void alphaBlending(int[] bufferPixels, int[] dstPixels, byte[] makeupWeight,
					 int width, int height, double gamma, int color);
    public static native void alphaBlendingEX(int[] bufferPixels, int[] dstPixels, byte[] makeupWeight,
   		 int width, int height, double gamma, int color);
    public static native void alphaBlendingEXRF(int[] bufferPixels, int[] dstPixels, byte[] makeupWeight, byte[] makeupWeight1,
   		 int width, int height, double gamma, int color);    
    public static native void alphaBlendingGD(int[] bufferPixels, int[] dstPixels, byte[] makeupWeight,
   		 int width, int height, double gamma, int color);   
}
