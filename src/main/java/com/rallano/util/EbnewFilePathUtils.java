/*
 * Keeps the app's per-user directory layout on external storage and creates those directories on
 * disk. A single instance is built eagerly: its constructor derives the base path from the current
 * user id, taken from the application's user or from a stored preference. setPaths then fills
 * every cache, avatar, log, favorite and webview path from that base, and init creates each
 * directory that is missing. Every getter except getFileCachePath returns a path ending in a
 * slash. writeLog appends to log.txt in the log directory.
 */
package com.rallano.util;

import android.os.Environment;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PreferenceUtils;

import java.io.File;

/**
 * <P>@Title:EbnewFilePathUtils.java</P>
 * <P>@Package com.rallano.util</P>
 * <P>@Description:文件路径记录和处理工具</P>
 */
public class EbnewFilePathUtils {
    /**
     * The instance is built when the class loads; setPaths sets sBasePath first and builds every
     * later path on it.
     */
    private final static EbnewFilePathUtils instance=new EbnewFilePathUtils();
    /**
     * The base path uses whichever user is current when the class loads. resetUserName with a
     * non-null name rebuilds the paths for that user.
     */
    private String sBasePath;
    /**
     * Cache root with no trailing slash; each subpath below adds its own leading slash.
     */
    private String sBaseCachePath;
    private String sVoiceCachePath;
    private String sImageCachePath;
    private String sImageOriginCachePath;
    private String sThumbnailCachePath_Medium;
    private String sThumbnailCachePath_Small;
    private String sAvatarCachePath;
    private String sLogCachePath;
    /**
     * Favorite root; only its voice, image and thumbnail subdirectories are created or returned by
     * getters.
     */
    private String sFavoriteBasePath;
    private String sFavoriteVoicePath;
    private String sFavoriteImagePath;
    private String sFavoriteImagePath_Medium;
    private String webViewCameraCachePath;
    private String webViewH5CachePath;

    private EbnewFilePathUtils(){
        setPaths(getFileBasePath());
        // Passing null makes init skip setPaths, so the paths just set from the current user are
        // kept and only their directories are created.
        init(null);
    }

    public static EbnewFilePathUtils get(){
        return instance ;
    }

    /**
     * This points the paths at the given user's base path and creates any missing cache, avatar,
     * log, favorite and webview directories under it.
     */
    public void resetUserName(String userName){
        init(userName);
    }

    /**
     * A null userName keeps the current paths; either way every leaf directory is made with
     * mkdirs, which also creates missing parents such as cache and favorite.
     */
    private void init(String userName){
        if (userName != null) {
            setPaths(getFileBasePath(userName));
        }
        File voicePathF=new File(sVoiceCachePath);
        if (!voicePathF.exists()) {
            voicePathF.mkdirs();
        }

        File imagePathF=new File(sImageCachePath);
        if (!imagePathF.exists()) {
            imagePathF.mkdirs();
        }

        File imageOriginPathF=new File(sImageOriginCachePath);
        if (!imageOriginPathF.exists()) {
            imageOriginPathF.mkdirs();
        }

        File thumbnailPathF=new File(sThumbnailCachePath_Medium);
        if (!thumbnailPathF.exists()) {
            thumbnailPathF.mkdirs();
        }

        File thumbnailPathF_Small=new File(sThumbnailCachePath_Small);
        if (!thumbnailPathF_Small.exists()) {
            thumbnailPathF_Small.mkdirs();
        }
        File avatarPathF=new File(sAvatarCachePath);
        if (!avatarPathF.exists()) {
            avatarPathF.mkdirs();
        }
        File logPathF=new File(sLogCachePath);
        if (!logPathF.exists()) {
            logPathF.mkdirs();
        }
        File favoriteVoicePathF=new File(sFavoriteVoicePath);
        if (!favoriteVoicePathF.exists()) {
            favoriteVoicePathF.mkdirs();
        }
        File favoriteImagePathF=new File(sFavoriteImagePath);
        if (!favoriteImagePathF.exists()) {
            favoriteImagePathF.mkdirs();
        }
        File favoriteThumbnailPathF=new File(sFavoriteImagePath_Medium);
        if (!favoriteThumbnailPathF.exists()) {
            favoriteThumbnailPathF.mkdirs();
        }

        File webViewCachePath = new File(webViewCameraCachePath);
        if (!webViewCachePath.exists()) {
            webViewCachePath.mkdirs();
        }

        File webViewH5CachePath1 = new File(webViewH5CachePath);
        if (!webViewH5CachePath1.exists()) {
            webViewH5CachePath1.mkdirs();
        }

    }

    /**
     * The base directory is created here, before setPaths runs. With package com.example and user
     * alice the path is <external storage>/Android/data/com.example/bizmate_alice; a null userName
     * gives the suffix bizmate_null.
     */
    private String getFileBasePath(String userName){
        String sMainPath=EbnewApplication.getInstance().getPackageName() ;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/Android/data/"+sMainPath+"/bizmate_"+userName;
        File f=new File(filePath);
        if(!f.exists()){
            f.mkdirs() ;
        }
        return filePath ;
    }

    /**
     * Only assigns strings and touches no disk, so init must run afterwards to create the
     * directories. The order of assignments matters because each path is built on sBasePath or
     * sBaseCachePath set just before it.
     */
    private void setPaths(String basePath){
        sBasePath=basePath;
        sBaseCachePath=sBasePath+"/cache";
        sVoiceCachePath=sBaseCachePath+"/voice/";
        sImageCachePath=sBaseCachePath+"/image/";
        sImageOriginCachePath=sBaseCachePath+"/image-origin/";
        sThumbnailCachePath_Medium=sBaseCachePath+"/thumbnail/";
        sThumbnailCachePath_Small=sBaseCachePath+"/thumbnail_small/";
        sAvatarCachePath=sBasePath+"/avatar/";
        sLogCachePath=sBasePath+"/log/";
        sFavoriteBasePath=sBasePath+"/favorite";
        sFavoriteVoicePath=sFavoriteBasePath+"/voice/";
        sFavoriteImagePath=sFavoriteBasePath+"/image/";
        sFavoriteImagePath_Medium=sFavoriteBasePath+"/thumbnail/";
        webViewCameraCachePath = sBaseCachePath + "/webview_camera_image/";
        webViewH5CachePath = sBaseCachePath + "/webview_h5_cache/";
    }

    /**
     * With no user object loaded, the id saved under the current_user_id preference is used,
     * defaulting to an empty string; otherwise the application's current JID is used. Either id
     * goes through CommonUtils.jidRemoveAt before it becomes the directory suffix.
     */
    private  String getFileBasePath(){
        String userName ;
        String userId ;
        if(EbnewApplication.getInstance().myUser==null){
            userId=PreferenceUtils.getPrefString("current_user_id","");
            userName=CommonUtils.jidRemoveAt(userId);
        }else{
            userId=EbnewApplication.getInstance().getCurrUserJid();
            userName=CommonUtils.jidRemoveAt(userId);
        }

       return getFileBasePath(userName);
    }

    public String getFileCachePath(){
        return sBaseCachePath ;
    }

    public String getVoiceCachePath(){
        return sVoiceCachePath ;
    }
    public String getImageCachePath(){
        return sImageCachePath ;
    }
    public String getImageOriginCachePath(){
        return sImageOriginCachePath ;
    }
    public String getThumbnailCachePath_Medium(){
        return sThumbnailCachePath_Medium;
    }
    public String getThumbnailCachePath_Small(){
        return sThumbnailCachePath_Small;
    }

    public String getAvatarCachePath(){
        return sAvatarCachePath ;
    }

    public String getLogCachePath(){
        return sLogCachePath ;
    }

    public String getFavoriteImagePath() {
        return sFavoriteImagePath;
    }

    public String getFavoriteVoicePath() {
        return sFavoriteVoicePath;
    }

    /**
     * Returns the favorite/thumbnail/ directory held in sFavoriteImagePath_Medium.
     */
    public String getFavoriteVoicePath_Medium() {
        return sFavoriteImagePath_Medium;
    }

    public String getWebViewCameraCachePath(){
        return webViewCameraCachePath ;
    }

    public String getWebViewH5CachePath(){
        return webViewH5CachePath ;
    }

    /**
     * 追加写入日志文件 log.txt
     */
    public void writeLog(String log){
        // log.txt is joined directly because the log path already ends in a slash.
        FileUtils.writeFile(getLogCachePath()+"log.txt", log, true);
    }
}
