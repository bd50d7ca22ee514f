/*
 * Event carrying only the user jid whose messages it concerns.
 */
package com.rallano.event;

public class RemoveMessageEvent extends BaseEvent
{
    public String userJid;

    public RemoveMessageEvent(String userJid)
    {
        this.userJid = userJid;
    }
}
