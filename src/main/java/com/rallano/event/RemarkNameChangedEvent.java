/*
 * Event pairing a contact jid with its new remark name.
 */
package com.rallano.event;

public class RemarkNameChangedEvent extends BaseEvent
{

    public String jid;

    public String remarkName;

    public RemarkNameChangedEvent(String jid, String remarkName)
    {
        this.jid = jid;
        this.remarkName = remarkName;
    }

}
