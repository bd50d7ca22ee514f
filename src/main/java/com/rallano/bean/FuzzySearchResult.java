/*
 * Temporary fuzzy-search user row; every field starts empty or false rather than null.
 */
package com.rallano.bean;

/**
 * 模糊查询中的用户列表(临时记录)
 */
public class FuzzySearchResult {
	public String username="";
	public String jid="";
	public String affiliation="";
	public boolean status=false;
	public String role="";
	public String phonenum="";
	public String company="";
	public String photo="";
}
