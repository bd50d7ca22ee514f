/*
 * Field-less event; receivers act on its type alone.
 */
package com.rallano.event;

public class CloseActivityEvent extends BaseEvent
{

    public CloseActivityEvent()
    {
        super();
    }
}
