/*
 * Event naming a conversation id; msg starts null.
 */
package com.rallano.event;

import com.rallano.bean.Message;
import com.rallano.otherutils.CommonUtils;

/**
 * 收到新消息
 */
public class NewMessageEvent extends BaseEvent
{
    public Message msg;

    public String id;
    
    public NewMessageEvent(String id)
    {
        // A null id becomes an empty string; any other id is passed through
        // CommonUtils.jidRemoveAt.
        this.id = id == null?"":CommonUtils.jidRemoveAt(id);
    }

}
