package com.rallano.bean;

import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Red-packet record stored in table "hongbao". Its receipt details live in HongbaoDetail and are
 * attached afterwards.
 */
public class Hongbao {
	
	public static final int HONGBAO_TYPE_RECEIVED = 0;
	public static final int HONGBAO_TYPE_SENT = 1;
	public static final int HONGBAO_TYPE_RECEIVED_BUT_NO_CLICKED = 2; 

	public int mType;
	public String mSenderJid;
	
	@Id
	public String mHongbaoId;
	public String mReceiverJid;
	public String mGroupJid;
	public String mAmount;
	public long mCreatedTime;
	
	/**
	 * Not persisted. It is filled from the detail table by getHongbao and getAllHongbaoRecord.
	 */
	@Transient
	public ArrayList<HongbaoDetail> mDetailList;
	
	public Hongbao(){
		mReceiverJid = "";
		mSenderJid = "";
		mGroupJid = "";
		mAmount = "";
		mType = HONGBAO_TYPE_RECEIVED;
		mCreatedTime = System.currentTimeMillis();
	}

	public Hongbao(String receiver, String sender){
		mReceiverJid = CommonUtils.jidRemoveResource(receiver);
		mSenderJid = CommonUtils.jidRemoveResource(sender);
		mCreatedTime = System.currentTimeMillis();
		// The id is the sender JID without resource followed by the creation millis, e.g. "a@b"
		// and 123 give "a@b123". Two packets from one sender within the same millisecond get the
		// same id.
		mHongbaoId = createHongbaoId();
	}
	
	private String createHongbaoId(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(mSenderJid);
		stringBuilder.append(mCreatedTime);
		return stringBuilder.toString();
	}
	
	public Hongbao(String receiver, String sender, String hongbaoID){
		mReceiverJid = CommonUtils.jidRemoveResource(receiver);
		mSenderJid = CommonUtils.jidRemoveResource(sender);
		mCreatedTime = System.currentTimeMillis();
		mHongbaoId = hongbaoID;
	}
	
	/**
	 * Uses mReceiverJid. It returns the group nickname if a grouptable row exists, otherwise the
	 * part before '@', and "" on DbException.
	 */
	public String getSenderNickname(){
		 String temp = "";
		 DbUtils db = CommonDBUtils.getDbUtils();
		try {
			GroupInfo grInfo = db.findById(GroupInfo.class, this.mReceiverJid, "grouptable");
			if(grInfo != null) {
				temp = grInfo.nickName;
			}else {
				temp = mReceiverJid.split("@")[0];
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return temp; 
	}
	
	/**
	 * Details are deleted before the packet row. If an exception occurs, the method returns false
	 * and details already removed stay removed.
	 */
	public boolean deleteHongbao(){
		boolean isOk = false;
		try {
			if(mDetailList != null ){
				for(HongbaoDetail detailTemp:mDetailList){
					detailTemp.deleteHongbaoDetail();
				}
			}
			DbUtils db = CommonDBUtils.getDbUtils();
			db.delete(Hongbao.class, WhereBuilder.b("mHongbaoId", "==", mHongbaoId), getTableName());
			isOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}
	
	public HongbaoDetail getMyDetail(){
		HongbaoDetail temp = null;
		if(mDetailList != null ){
			for(HongbaoDetail detailTemp:mDetailList){
				if(detailTemp.isAcquiredByMe() ){
					temp = detailTemp;
					break;
				}
			}
		}
		return temp;
	}
	
	public static String getTableName(){
		return "hongbao";
	}
	
	/**
	 * Type 1 gives relative text; any other value gives "yyyy-MM-dd HH:mm:ss".
	 */
	public String getCreatedTime(int type){
		return (type == 1)?convertTimeToFormat(mCreatedTime):getStandardDate(mCreatedTime);
	}
	
	public boolean isSender(){
		return mType == HONGBAO_TYPE_SENT;
	}
	
	public String getTypeString(){
		String temp = "未知";
		switch (mType) {
		case HONGBAO_TYPE_RECEIVED:
			temp = "收麦子";
			break;
		case HONGBAO_TYPE_SENT:
			temp = "种麦子";
			break;
		case HONGBAO_TYPE_RECEIVED_BUT_NO_CLICKED:
			temp = "未抢";
			break;
		default:
			break;
		}
		return temp;
	}
	
	public static Hongbao getHongbao(String hongbaoId){
		Hongbao hongbaoTemp = null;
		DbUtils db = CommonDBUtils.getDbUtils();
		try {
			hongbaoTemp = db.findById(Hongbao.class, hongbaoId, Hongbao.getTableName());
			if(hongbaoTemp != null){
				ArrayList<HongbaoDetail> detailList = HongbaoDetail.getHongbaoDetailList(hongbaoId);
				hongbaoTemp.mDetailList = detailList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hongbaoTemp;
	}
	
	/**
	 * Keeps packets this user sent, plus received packets that have a detail belonging to the
	 * current user. The result is ordered newest first.
	 */
	public ArrayList<Hongbao> getHongbaoListWithMyself(){
		ArrayList<Hongbao> tempList = new ArrayList<Hongbao>();
		ArrayList<Hongbao> hongbaoList = getAllHongbaoRecord();
		if( hongbaoList != null){
			for(Hongbao hongbaoTemp: hongbaoList){
				if(hongbaoTemp.isSender()){
					tempList.add(hongbaoTemp);
				}else{
					if(hongbaoTemp.mDetailList != null ){
						for(HongbaoDetail detailTemp:hongbaoTemp.mDetailList){
							if(detailTemp.isAcquiredByMe() ){
								tempList.add(hongbaoTemp);
								break;
							}
						}
					}
				}
			}
			Collections.sort(tempList, new Comparator<Hongbao>() {
				@Override
				public int compare(Hongbao lhs, Hongbao rhs) {
					return  (lhs.mCreatedTime > rhs.mCreatedTime)?-1:((lhs.mCreatedTime == rhs.mCreatedTime)?0:1);
				}
			});
			return tempList;
		}else{
			return tempList;
		}
	}

	/**
	 * Returns null on DbException. The cast expects findAll to hand back an ArrayList.
	 */
	public ArrayList<Hongbao> getAllHongbaoRecord(){
		List<Hongbao> hongbaoList = null;
		ArrayList<Hongbao> hongbaoListTemp = null;
		try {
			DbUtils db = CommonDBUtils.getDbUtils();
			hongbaoList = db.findAll(Selector.from(Hongbao.class, getTableName()) ,getTableName() );
			if(hongbaoList != null){
				for(Hongbao hongbaoTemp:hongbaoList){
					if(hongbaoTemp != null){
						ArrayList<HongbaoDetail> detailList = HongbaoDetail.getHongbaoDetailList(hongbaoTemp.mHongbaoId);
						hongbaoTemp.mDetailList = detailList;
					}
					
				}
			}
			hongbaoListTemp = (ArrayList<Hongbao>) hongbaoList;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return hongbaoListTemp;
	}
	
	public static String getStandardDate(long timeStamp) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String result = sdf.format(new Date(timeStamp));   
		return result;
	}
	
	/**
	 * Under 10 s gives "刚刚", 10–59 s gives seconds, under an hour gives minutes, under 24 h gives
	 * hours, and anything older gives a "yyyy-MM-dd HH:mm" date. For example, 90 s ago gives
	 * second 90 and minute 1, so "1分钟前".
	 */
	public static String convertTimeToFormat(long timeStamp){ 
		    long curTime = System.currentTimeMillis();
		    long time = (curTime-timeStamp);

		    long second = time/1000;
		    if(second < 10 && second >=0){	
		    	return "刚刚";
		    }else{
		        long minute = time/60000;
		        if(second < 60 && second > 0){
		        	second = (time%60000)/1000;
		            if(second < 0) second = 0;
		            return  second + "秒前";
		        }else{
		            long hours = time/3600000;
		            if(minute < 60 && minute > 0){
		            	minute = (time%3600000)/60000;
		                if(minute < 0) minute = 0;
		                return minute + "分钟前";
		            }else{
		                if(hours < 24 && hours >= 0){
		                    hours = time/3600000;
		                    if(hours < 0) hours = 0;
		                    return  hours+ "小时前";
		                }else{
		                    new ParsePosition(0);
		                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		                    new ParsePosition(0);
		                    String strTime = sdf.format(timeStamp);
		                    return strTime;
		                }
		            }
		        }
		    }
	}
}
