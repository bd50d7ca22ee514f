/*
 * Event describing a contact change by jid and action type, with a Roster that can be attached
 * afterwards through setRoster.
 */
package com.rallano.event;

import com.rallano.bean.Roster;
import com.lidroid.xutils.exception.DbException;

public class ContactChangeEvent extends BaseEvent
{

    /**
     * actionType is stored as given and is not checked against these two values.
     */
    public static final int ACTION_DELETE = 1;

    public static final int ACTION_CHANGE = 2;

    private String jid;

    private Roster roster;

    private int actionType;

    /**
     * Callers must catch or declare DbException because this constructor declares it.
     */
    public ContactChangeEvent(String jid, int actionType) throws DbException
    {
        super();
        this.jid = jid;
        this.actionType = actionType;
    }

    public void setRoster(Roster mRoster)
    {
        this.roster = mRoster;
    }

    public int getActionType()
    {
        return actionType;
    }

    public Roster getRoster()
    {
        return roster;
    }
}
