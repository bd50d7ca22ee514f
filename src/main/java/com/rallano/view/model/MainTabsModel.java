/*
 * Holds one main-screen tab: its fragment class and bundle, label and icon resource ids, badge
 * views and a flag that identifies the tab.
 */
package com.rallano.view.model;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 主界面用到的Tabs有功能区，消息区，通讯区，我的这四个界面，定义类进行格式化
 */
public class MainTabsModel {

	public TextView hasNumRed;
	public ImageView noNumRed;
	public int drawableResource;
	public int descResource;
	public Class fragmentClass;
	public Bundle fragmentBundle;
	public View imgView;
	
	public  static final int BID_LINK_FRAGMENT = 0x01;
	public  static final int CONVERSION_FRAGMENT=0x02;
	public  static final int CONTACT_FRAGMENT=0x03;//通讯录fragment
	public  static final int ME_FRAGMENT=0x04;//个人fragment
	/**
	 * Final and set only by the constructor; the constructor leaves the badge views, imgView and
	 * fragmentBundle unset, so they start null.
	 */
	public final int flag;
	
	public MainTabsModel(Class cls,int strId,int imgId,int flag){
		this.fragmentClass = cls;
		this.descResource = strId;
		this.drawableResource = imgId;
		this.flag = flag;
	}
	                

}
