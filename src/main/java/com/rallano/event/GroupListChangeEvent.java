/*
 * Empty event; receivers react to its type alone.
 */
package com.rallano.event;

public class GroupListChangeEvent extends BaseEvent
{
    public GroupListChangeEvent() {}
}
