/*
 * Carries no data; only its class matters to receivers.
 */
package com.rallano.event;

public class DownloadAvatarSuccessEvent extends BaseEvent {
	public DownloadAvatarSuccessEvent(){
		super();
	}
}
