/*
 * Stores one do-not-disturb setting per jid in the DND table, keyed by jid; the empty constructor
 * lets xUtils instantiate rows.
 */
package com.rallano.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 消息免打扰
 */
@Table(name = "DND")
public class DND {
	@Id
	public String jid;
	public String DNDType;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;

	public DND(String jid,String DNDType){
		this.jid = jid;
		this.DNDType = DNDType;
	}

	public DND() {
		super();
	}
}
