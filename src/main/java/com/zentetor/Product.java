/*
 * Ten product category names, read by index.
 */
package com.zentetor;

class Product {
		public static final String[] Name = {
			"Foundation",
			"Blush",
			"LipStick",
			"Lip Liner",
			"Base Eyeshadow",
			"Point Eyeshadow",
			"Eye Liner",
			"Under Eye Liner",
			"Mascara",
			"EyeBrow"
		}; 
		
}
