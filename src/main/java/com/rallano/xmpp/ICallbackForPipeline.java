/*
 * Callback pair: onSuccess takes a result string, onError a code and message.
 */
package com.rallano.xmpp;

public interface ICallbackForPipeline {

	public void onSuccess(String resultString);

	public void onError(int errorCode, String errorMsg);

}
