/*
 * Loads the rtc_xmpp and ebnew_jni native libraries, in that order.
 */
package com.rallano.xmpp;

public class LoadJNI {
	public static void load(){
		try{
			System.loadLibrary("rtc_xmpp");
			System.loadLibrary("ebnew_jni");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
