/*
 * Static helpers: an MD5 hex digest of a string's UTF-8 bytes, and the screen width in pixels.
 */
package cn.ralrotra.client155051.api;

import android.content.Context;

import java.security.MessageDigest;

public class Func {
	public static String EncodeMD5Hex(String text){
		try{
			StringBuilder hex = new StringBuilder();
			for(byte b:MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))){
				// Two lowercase digits per byte, with a leading zero kept, so 16 bytes give 32
				// characters; a byte of 10 gives "0a" and a byte of -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	public static int GetScreenWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
