/*
 * Fuzzy search parameters: search type from the TYPE_ constants (phone by default), query text and
 * paging.
 */
package com.rallano.bean.input;

public class PipeFuzzySearch {

	public static final int TYPE_NAME=0;
	
	public static final int TYPE_PHONE=1;
	public static final int TYPE_COMPANY=2;

	public int mSearchType=1;
	public String mSearchContent="";
	public int mPageIndex=1;
	public int mPageSize=20;
}
