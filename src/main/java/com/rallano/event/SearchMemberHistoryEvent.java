/*
 * Empty event; only its type carries meaning.
 */
package com.rallano.event;

public class SearchMemberHistoryEvent extends BaseEvent {

}
