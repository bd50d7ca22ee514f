/*
 * Input that carries only a phone number, as a public field.
 */
package com.rallano.bean.input;

public class PipeRegisterAuth {
	
	/**
	 * 手机号码
	 */
	public String phoneNumber;
}
