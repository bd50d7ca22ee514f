/*
 * Event with no data; its type alone is the signal.
 */
package com.rallano.event;

public class AppListEvent extends BaseEvent {

}
