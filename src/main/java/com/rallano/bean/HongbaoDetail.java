package com.rallano.bean;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonDBUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One receipt of a packet by one receiver, stored in table "hongbao_detail" and keyed by an int
 * id.
 */
public class HongbaoDetail {
	
	@Id
	private int id;
	
	public String mHongbaoId;
	public String mReceiverJid;
	public String mAmount;
	public long mReceivedTime;
	
	/**
	 * The receiver is always the logged-in user's JID.
	 */
	public static HongbaoDetail createHongbaoDetail(Hongbao hongbaoObj, String hongbaoAmount){
		HongbaoDetail temp = new HongbaoDetail();
		temp.mHongbaoId = hongbaoObj.mHongbaoId;
		temp.mReceiverJid = EbnewApplication.getInstance().myUser.jid;
		temp.mAmount = hongbaoAmount;
		temp.mReceivedTime = System.currentTimeMillis();
		return temp;
	}
	
	public HongbaoDetail(){
		
	}
	
	/**
	 * Same as above but with an explicit receiver, e.g. for receipts by other members.
	 */
	public static HongbaoDetail createHongbaoDetail(Hongbao hongbaoObj, String hongbaoAmount, String receiverJid){
		HongbaoDetail temp = new HongbaoDetail();
		temp.mHongbaoId = hongbaoObj.mHongbaoId;
		temp.mReceiverJid = receiverJid;
		temp.mAmount = hongbaoAmount;
		temp.mReceivedTime = System.currentTimeMillis();
		return temp;
	}
	
	public HongbaoDetail(String hongbaoId, String receiverJid, String hongbaoAmount, long currentTime) {
		mHongbaoId = hongbaoId;
		mReceiverJid = receiverJid;
		mAmount = hongbaoAmount;
		mReceivedTime = currentTime;
	}
	
	public boolean deleteHongbaoDetail(){
		boolean isOk = false;
		try {
			DbUtils db = CommonDBUtils.getDbUtils();
			db.delete(Hongbao.class, WhereBuilder.b("id", "==", id), getTableName());
			isOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isOk;
	}
	
	/**
	 * Compares only the part before '@', so JIDs with equal local parts but different domains or
	 * resources count as the same user.
	 */
	public boolean isAcquiredByMe(){
		String myJid = EbnewApplication.getInstance().myUser.jid.split("@")[0];
		String hisJid = this.mReceiverJid.split("@")[0];
		return myJid.equals(hisJid);
	}
	
	public String getReciverNickName(){
		String temp = "my name";
		 
		return temp; 
	}
	
	/**
	 * Sorted on mReceivedTime with the descending flag set. Returns null on DbException.
	 */
	public static ArrayList<HongbaoDetail> getHongbaoDetailList(String hongbaoId){
		List<HongbaoDetail> hongbaoDetailList = null;
		ArrayList<HongbaoDetail> hongbaoDetailListTemp = null;
		try {
			DbUtils db = CommonDBUtils.getDbUtils();
			hongbaoDetailList = db.findAll(
					Selector.from(HongbaoDetail.class, getTableName()).orderBy("mReceivedTime", true)
							.where("mHongbaoId", "=", hongbaoId)
					,
					HongbaoDetail.getTableName());
			hongbaoDetailListTemp = (ArrayList<HongbaoDetail>)hongbaoDetailList;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return hongbaoDetailListTemp;
	}
	
	/**
	 * Needs an exact, full-JID match and returns the first hit, or null if there is none.
	 */
	public static HongbaoDetail getHongbaoDetailList(String hongbaoId, String receiverJid){
		ArrayList<HongbaoDetail> hongbaoDetailList = HongbaoDetail.getHongbaoDetailList(hongbaoId);
		int countTemp = 0;
		while(hongbaoDetailList == null && countTemp < 5){
			countTemp ++;
			hongbaoDetailList = HongbaoDetail.getHongbaoDetailList(hongbaoId);
		}
		if(hongbaoDetailList != null){
			for(HongbaoDetail temp:hongbaoDetailList){
				if(temp.mReceiverJid.equals(receiverJid)){
					return temp;
				}
			}
		}
		return null;
	}

	public static String getTableName(){
		return "hongbao_detail";
	}
	
	/**
	 * Uses Hongbao's formatters, so the absolute form is the 24-hour "HH" pattern.
	 */
	public String getCreateTime(int type){
		return (type == 1)?Hongbao.convertTimeToFormat(mReceivedTime):Hongbao.getStandardDate(mReceivedTime);
	}
	
	private String getStandardDate(long timeStamp) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",Locale.getDefault());
		String result = sdf.format(new Date(timeStamp));   
		return result;
	}
}
