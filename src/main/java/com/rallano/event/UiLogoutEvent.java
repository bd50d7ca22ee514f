/*
 * Event with no fields, using only the implicit no-argument constructor.
 */
package com.rallano.event;

public class UiLogoutEvent extends BaseEvent
{
}
