/*
 * Wraps an int code in a new RspSysJniError at construction, so mRsp is set once the event exists.
 */
package com.rallano.event;

import com.rallano.bean.response.RspSysJniError;

public class SysJniErrorEvent extends BaseEvent
{
    public RspSysJniError mRsp;
    
    public SysJniErrorEvent(int code)
    {
        mRsp = new RspSysJniError(code);
    }
}
