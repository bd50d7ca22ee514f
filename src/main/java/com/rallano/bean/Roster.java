package com.rallano.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 花名册（好友关系）。native 库也会创建它，类名和字段名不能改。
 */
@Table(name = "Roster")
public class Roster {
	/**
	 * 好友的 jid，主键
	 */
	@Id
	public String jid;
	/**
	 * 订阅状态：none / to / from / both / remove
	 */
	public String subscription;
	/**
	 * 待处理的请求：subscribe / unsubscribe / 空
	 */
	public String ask;
	/**
	 * 备注名
	 */
	public String remarkName;

	public Roster() {
		super();
	}
}
