/*
 * Event carrying only the id of the room it concerns.
 */
package com.rallano.event;

public class GroupUserStateCallbackEvent extends BaseEvent
{

    public String mRoomId;

    public GroupUserStateCallbackEvent(String roomId)
    {
        mRoomId = roomId;
    }
}
