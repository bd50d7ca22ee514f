/*
 * Event wrapping one Roster, stored in mRoster as passed.
 */
package com.rallano.event;

import com.rallano.bean.Roster;

public class RosterChangeEvent extends BaseEvent
{

    public Roster mRoster;

    public RosterChangeEvent(Roster rosterMessage)
    {
        mRoster = rosterMessage;
    }

}
