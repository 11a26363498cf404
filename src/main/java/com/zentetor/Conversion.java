package com.zentetor;

class Conversion {
	// int -> 4 bytes, most significant first
	public static byte[] int2byte(int value){
		byte[] b = new byte[4];
		for(int i = 0;i<4;i++)
			b[i] = (byte)(value >> (24 - 8*i));
		return b;
	}
	// 4 bytes, most significant first -> int
	public static int byte2int(byte[] b){
		int value = 0;
		for(int i = 0;i<4;i++)
			value = (value << 8) | (b[i] & 0xFF);
		return value;
	}
}
