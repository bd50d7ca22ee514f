/*
 * Event built either from a jid and agree flag or from a Roster; each constructor leaves the other
 * constructor's fields null or false.
 */
package com.rallano.event;

import com.rallano.bean.Roster;

public class AgreeOrRejectCallbackEvent extends BaseEvent {
    public String mJid;
    public boolean mAgree;
    public Roster roster;

    public Roster getRoster() {
        return roster;
    }

    public AgreeOrRejectCallbackEvent(String jid, boolean agree)
    {
        mJid = jid;
        mAgree = agree;
    }

    public AgreeOrRejectCallbackEvent(Roster roster) {
        this.roster = roster;
    }
}
