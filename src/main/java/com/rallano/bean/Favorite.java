/*
 * Turns a chat message into a saved favorite: the constructor captures ids, sender name and
 * avatar, and for voice or image messages copies the media file into favorite folders. Every
 * favorite, whatever its type, lives in the single favorite table, and save replaces any earlier
 * entry with the same thread before writing. The static restore methods copy media back into the
 * cache folders, deleteFavorite removes files and then the row, and forwardFavorite hands the
 * source table and message id to InitiateConversationActivity.
 */
package com.rallano.bean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.rallano.activity.InitiateConversationActivity;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.MyFileMessageUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Favorite {
	/**
	 * TYPE_TEXT, TYPE_VOICE and TYPE_IMAGE equal the numeric contenttype values 0, 1 and 2 that
	 * are parsed into type; deleteFavorite has no case for TYPE_ALL.
	 */
	public static final int TYPE_ALL = -1;
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_VOICE = 1;
	public static final int TYPE_IMAGE = 2;
	@Id
	public int id;
	public String msgTableName; //所在的消息表
	public int msgId;//所在消息的id
	public String thread;//收藏的唯一标识
	public int type;
	public String jid;
	public String name;
	public String avatar;
	public String content;
	public int length;
	public String msgTime;
	public long collectTime;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;
	
    /**
     * type取自msg.contenttype（纯文本=0,语音=1, 图片=2）
     * @param msg
     * @param nameShow
     */
	public Favorite(Message msg,String nameShow){
		msgId = msg.id;
		msgTableName = msg.getTableNameInDB();
		thread = getMsgThread(msg);
		// contenttype, and later duration, must both be numeric strings; otherwise
		// Integer.parseInt throws and no favorite is built.
		type = Integer.parseInt(msg.contenttype);
		if(msg.msgType == 1){
			jid = msg.fromUser;
		}else{
			jid = msg.username;
		}
		// The part before '@' is used as a loose match: if the vcard lookup finds nobody, the
		// first friend whose jid contains this text is taken instead.
		String jidShort = jid.split("@")[0];
		User me = new User(jid);
		me = me.getVcardUser();
		if(me ==null){
			List<User> users = CommonDBUtils.getMyFriends();
			for(User userTemp : users){
				if(userTemp.jid.contains(jidShort)){
					me = userTemp;
					break;
				}
			}
		}
		if (me != null) {
			avatar = me.imgUrl;
			name = me.getUserNameShown();
		}else{
			avatar = "";
		}
		// The caller's nameShow replaces the looked-up name unless it equals this literal; in that
		// case the found user's shown name is kept, or null if no user was found.
		if(!nameShow.equals("蹦蹦跳跳")){
			name = nameShow;
		}
		content = msg.body;
		length = Integer.parseInt(msg.duration);
		msgTime = msg.sendTime;
		collectTime = System.currentTimeMillis();
		if(msg.contenttype.equals("1")){//语音
			cacheVoiceFile();
		}
		if(msg.contenttype.equals("2")){//图片
			cacheImageFile();
		}
	}
	
	private String getMsgThread(Message msg) {
		// Sent messages are keyed by their own msgId and received ones by thread, so the key that
		// save uses to detect duplicates depends on the message's direction.
		return msg.isSender() ? msg.msgId : msg.thread;
	}

	/**
	 * 将收藏的图片消息拷贝到收藏图片目录中<br/>
	 * 并生成一个中图
	 */
	private void cacheImageFile() {

	String shortFileName = MyFileMessageUtils.getShortFileName(content );
	
	String sourcePath = EbnewFilePathUtils.get().getImageCachePath()+shortFileName;

	/*若图片缓存目录中没有图片文件，则使用中等缩略图*/
	File file = new File(sourcePath);
	// If the full image is not in the image cache, the medium thumbnail is copied and decoded
	// instead, so the favorite may hold a reduced image.
	if(!file.exists())
		sourcePath = EbnewFilePathUtils.get().getThumbnailCachePath_Medium()+shortFileName;

	String DestPath = EbnewFilePathUtils.get().getFavoriteImagePath()+shortFileName;
	FileUtils.copyFile(sourcePath, DestPath);
	
	Bitmap bitmapOrg = MyFileMessageUtils.getBitmap(null, sourcePath);
	
	if (bitmapOrg != null)
		{
			Bitmap bitmapMedium = MyFileMessageUtils.getThumbnail_Medium(bitmapOrg); 	// 直接处理，不缓存在内存了
			
			// The medium copy goes into the getFavoriteVoicePath_Medium folder; getMediumImageFile
			// and deleteFavorite read from and delete in the same folder, so all three must change
			// together.
			String thumbNailFilePath = EbnewFilePathUtils.get().getFavoriteVoicePath_Medium()+shortFileName;
			MyFileMessageUtils.saveImage(bitmapMedium, thumbNailFilePath);
			bitmapMedium.recycle();
		}
	}

	/**
	 * 将收藏的语音消息拷贝到收藏的语音目录中<br/>
	 * 
	 */
	private void cacheVoiceFile() {

		//根据bodyurl得到本地语音文件存放路径
		String sourcePath = EbnewFilePathUtils.get().getVoiceCachePath()+MyFileMessageUtils.getShortFileName(content);

		File file = new File(sourcePath);
		// Copies only when the cached voice file exists; otherwise nothing is copied, and
		// getVoiceFile will point to a missing file.
		if(file.exists())
		{
			String DestPath = EbnewFilePathUtils.get().getFavoriteVoicePath()+MyFileMessageUtils.getShortFileName(content);
			FileUtils.copyFile(sourcePath, DestPath);
		}
	}
	
	/**
	 * 将收藏的图片消息拷贝到图片缓存目录
	 * 并生成一个小图，以及一个中图
	 * @param imageUrl
	 */
	public static void restoreImage(String imageUrl ){
		
		String shortFileName = MyFileMessageUtils.getShortFileName(imageUrl );
		//原始大图
		String sourcePath = EbnewFilePathUtils.get().getFavoriteImagePath()+shortFileName;

		//图片缓存目录
		String DestPath = EbnewFilePathUtils.get().getImageCachePath()+shortFileName;
		FileUtils.copyFile(sourcePath, DestPath);
		
		Bitmap bitmapOrg = MyFileMessageUtils.getBitmap(null, sourcePath);
		// The copy back into the cache happens before decoding, so even when the image cannot be
		// decoded the cache file is restored and only the thumbnails are skipped.
		if (bitmapOrg == null)
			return;
		
		String thumbNailFilePath = "";
		Bitmap bitmapMedium;

		thumbNailFilePath = EbnewFilePathUtils.get().getThumbnailCachePath_Medium()+shortFileName;
		bitmapMedium = MyFileMessageUtils.getThumbnail_Medium(bitmapOrg); 	// 直接处理，不缓存在内存了
		MyFileMessageUtils.saveImage(bitmapMedium, thumbNailFilePath);
		bitmapMedium.recycle();
		
		Bitmap bitmapSmall;
		thumbNailFilePath = EbnewFilePathUtils.get().getThumbnailCachePath_Small()+shortFileName;
		bitmapSmall = MyFileMessageUtils.getThumbnail_Small(bitmapOrg);	// 直接处理，不缓存在内存了
		MyFileMessageUtils.saveImage(bitmapSmall, thumbNailFilePath);
		bitmapSmall.recycle();
		
	}

	/**
	 * 将收藏的语音消息拷贝到语音缓存目录
	 * @param voiceUrl
	 */
	public static void restoreVoice(String voiceUrl ){	
		
		String sourcePath = EbnewFilePathUtils.get().getFavoriteVoicePath()+MyFileMessageUtils.getShortFileName(voiceUrl);
		String DestPath = EbnewFilePathUtils.get().getVoiceCachePath()+MyFileMessageUtils.getShortFileName(voiceUrl);
		FileUtils.copyFile(sourcePath, DestPath);
		
	}
	
	/**
	 * Builds the expected path from the short file name of content, without checking that the file
	 * exists.
	 */
	public File getImageFile(){
		String imagePath = EbnewFilePathUtils.get().getFavoriteImagePath()+MyFileMessageUtils.getShortFileName(content);
		File file =new File(imagePath); 
		return file;
	}
	
	public File getMediumImageFile(){
		String imagePath = EbnewFilePathUtils.get().getFavoriteVoicePath_Medium()+MyFileMessageUtils.getShortFileName(content);
		File file =new File(imagePath); 
		return file;
	}
	
	public File getVoiceFile(){
		String voicePath = EbnewFilePathUtils.get().getFavoriteVoicePath()+MyFileMessageUtils.getShortFileName(content);
		File file =new File(voicePath); 
		return file;
	}
	
	public Favorite(){
	}
	
	public boolean save(Message msg) {
		boolean saved = false;
		DbUtils db = CommonDBUtils.getDbUtils();
		String tableName = getTableName(this.type);
		// A failure to create the table is only logged; the save attempt below still runs and
		// reports its own result.
		try {
			db.createTableIfNotExist(Favorite.class,tableName);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			// Loads every favorite and removes the first one with the same thread, so favoriting a
			// message again replaces the old entry instead of adding a second.
			ArrayList<Favorite> favorites = getFavorites();
			Favorite favoriteSaved = null;
			for(Favorite favoriteTemp : favorites){
				if(favoriteTemp.thread.equals(thread)){
					favoriteSaved = favoriteTemp;
					break;
				}
			}
			if(favoriteSaved != null){
				deleteFavoriteById(favoriteSaved.id);
			}
			db.saveOrUpdate(this,tableName);
			// true only when the duplicate check and saveOrUpdate finished without a DbException.
			saved = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return saved;
	}
	
	// 所有类型的收藏都存在同一张表中
	private static String getTableName(int favoriteType) {
		// The type argument is ignored; every type maps to the one favorite table, which
		// deleteFavoriteById also names directly.
		return "favorite";
	}
	
	public static Favorite getFavoriteWithTableNameAndMsgId(String tableName,int msgId){
		Favorite favorite = null;
		ArrayList<Favorite> favorites = getFavorites();
		for(Favorite favoriteTemp : favorites){
			if(favoriteTemp.msgTableName.equals(tableName) && favoriteTemp.msgId == msgId){
				favorite = favoriteTemp;
				break;
			}
		}
		return favorite;
	}
	public static void deleteFavoriteById(int favoriteId){
		try {
			DbUtils db = CommonDBUtils.getDbUtils();
			// Deletes the row only; media files in the favorite folders are left for
			// deleteFavorite to remove.
			db.delete(Favorite.class, WhereBuilder.b("id", "==", favoriteId),"favorite");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<Favorite> getFavorites() {
		DbUtils db = CommonDBUtils.getDbUtils();
		ArrayList<Favorite> result = null;
		try {
			// orderBy with true sorts by collectTime in descending order, newest favorite first;
			// on a DbException an empty list is returned instead.
			result = (ArrayList<Favorite>)db.findAll(
					Selector.from(Favorite.class, getTableName(TYPE_TEXT)).orderBy("collectTime", true),getTableName(TYPE_TEXT));
		} catch (DbException e) {
			result = new ArrayList<Favorite>();
			e.printStackTrace();
		}
		return result;

	}
	
	public static Favorite getFavoriteById(int favoriteId) {
		DbUtils db = CommonDBUtils.getDbUtils();
		Favorite result = null;
		try {
			result = db.findById(Favorite.class, favoriteId,getTableName(TYPE_TEXT));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}
	
	public boolean delete(){
		boolean deleted = false;
		DbUtils db = CommonDBUtils.getDbUtils();
		try {
			// Like deleteFavoriteById, this removes only the row and leaves any copied media files
			// in place.
			db.delete(this.getClass(), WhereBuilder.b("id", "==", this.id),getTableName(this.type));
			deleted = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return deleted;
	}

	public String getMsgTimeAsString() {
		// msgTime holds epoch milliseconds as text; a non-numeric value makes Long.parseLong
		// throw.
		long t = Long.parseLong(msgTime);
		return getStandardDate(t);
	}
	
	public String getCollectTimeAsString(){
		return getStandardDate(collectTime);
	}
	

	public static String getStandardDate(long t) {

		// Formats in the device's default time zone, so 0 becomes 1970-01-01 in a UTC zone but may
		// give a different day elsewhere.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		return sdf.format(new Date(t));
	}
	
	public void deleteFavorite(){
		String shortName;
		// Images lose both the full favorite copy and the medium thumbnail, voice loses its copied
		// file, and text loses only its row; TYPE_ALL or any other type deletes nothing.
		switch(this.type){
		case TYPE_TEXT:{
			deleteFavoriteById(this.id);
			break;
			}
		case TYPE_IMAGE:{
			String imageUrl = this.content;
			shortName = MyFileMessageUtils.getShortFileName(imageUrl);
			String DestPath = EbnewFilePathUtils.get().getFavoriteImagePath()+shortName;
			String thumbNailFilePath = EbnewFilePathUtils.get().getFavoriteVoicePath_Medium()+shortName;
			FileUtils.deleteFile(DestPath);
			FileUtils.deleteFile(thumbNailFilePath);
			deleteFavoriteById(this.id);
			break;
		}
		case TYPE_VOICE:{
			String imageUrl = this.content;
			shortName = MyFileMessageUtils.getShortFileName(imageUrl);
			String DestPath = EbnewFilePathUtils.get().getFavoriteVoicePath()+shortName;
			FileUtils.deleteFile(DestPath);
			deleteFavoriteById(this.id);
			break;
		}
		}
	}
	
	public void forwardFavorite(Activity activity) {
		// Passes only the source table name and message id as extras, not the favorite's own
		// content.
		Intent intent = new Intent(activity, InitiateConversationActivity.class);
		intent.putExtra("TableName", this.msgTableName);
		intent.putExtra("MsgKey", this.msgId);
		activity.startActivity(intent);
	}
}
