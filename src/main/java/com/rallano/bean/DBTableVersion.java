/*
 * Stores one timestamp per table name in the DBTableVersion table, with the name as key; the
 * no-arg constructor lets xUtils build instances when reading rows.
 */
package com.rallano.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用于版本控制的数据库实体类
 */
@Table(name = "DBTableVersion")
public class DBTableVersion {
	@Id
	public String tableName;
	public long timeStamp;//时间戳
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;

	public DBTableVersion(String tableName,long timeStamp){
		this.tableName = tableName;
		this.timeStamp = timeStamp;
	}

	public DBTableVersion() {
		super();
	}
}
