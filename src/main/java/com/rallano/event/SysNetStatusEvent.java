/*
 * Wraps an int code in a new RspSysNetStatus, built inside the constructor.
 */
package com.rallano.event;

import com.rallano.bean.response.RspSysNetStatus;

public class SysNetStatusEvent extends BaseEvent
{
    public RspSysNetStatus mRsp;

    public SysNetStatusEvent(int code)
    {
        mRsp = new RspSysNetStatus(code);
    }

}
