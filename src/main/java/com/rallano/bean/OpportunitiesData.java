package com.rallano.bean;

/**
 * Plain holder for one business-opportunity list entry. Every value, including pubDate, is kept as
 * a string.
 */
public class OpportunitiesData {

	public String normIndustryName;//标的物
	public String infoClassName;//商机种类
	public String zonename;//开标地点
	public String title;
	public String id;
	public String prjContent;//备注

	public String pubDate;//开标时间

}
