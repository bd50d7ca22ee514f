/*
 * Login result: success flag, error code, and one string stored in jidOrMsg exactly as passed.
 */
package com.rallano.event;

public class LoginEvent extends BaseEvent
{

    public boolean isSuccess;

    public int errorCode;

    public String jidOrMsg;

    public LoginEvent(boolean isSuccess, int errorCode, String jidOrMsg)
    {
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
        this.jidOrMsg = jidOrMsg;
    }

    
}
