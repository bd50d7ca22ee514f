/*
 * Base class for vcard handlers. It compares an incoming vcard with the stored one by avatar url
 * and nickname, deletes the avatar file when the url differs, and copies the shown name and image
 * url onto the matching conversation. Subclasses set vcardEntrance and provide handleDB() to write
 * vcards and sendNoticeForEnter() to post events, and they must call handleDB(vcard) before
 * writing, since the comparison reads the stored row.
 */
package com.rallano.business.base;

import com.rallano.bean.Conversation;
import com.rallano.bean.Vcard;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

public abstract class VcardBusiness implements BaseBusiness {

    /**
     * NOCHANGE means the stored row exists and both its image url and its nickname match.
     */
    public enum VcardChange {
        AVTERCHANGE, NICKCHANGE, NOTINDB, AVTERANDNICKCHANGE,NOCHANGE
    }

    protected int errorCode;
    protected String errorMsg;
    protected VcardInterface.VcardEntrance vcardEntrance;
    protected void handleDB(Vcard vcard){
        // NOCHANGE has no case, so an unchanged vcard leaves both the conversation and the avatar
        // file untouched.
        switch (isAvterOrNickChange(vcard)){
            case NOTINDB:
                saveDbAndReplaceConversation(vcard);
                break;
            case AVTERCHANGE:
                //删除用户头像文件
                deleteFile(vcard);
                saveDbAndReplaceConversation(vcard);

                break;
            case NICKCHANGE:
                saveDbAndReplaceConversation(vcard);
                break;
            case AVTERANDNICKCHANGE:
                //删除用户头像文件
                deleteFile(vcard);
                saveDbAndReplaceConversation(vcard);
                break;
        }
    }
    protected void saveDbAndReplaceConversation(Vcard vcard){
        try {
            // The conversation is looked up with the jid as its id, and when there is no
            // conversation there is nothing to update.
            Conversation vcardConversation = CommonDBUtils.getDbUtils().findById(Conversation.class, vcard.jid,null);
            if (vcardConversation != null){
                vcardConversation.nickname = vcard.getUserNameShown();
                vcardConversation.imgUrl = vcard.imgUrl;
                CommonDBUtils.getDbUtils().replace(vcardConversation,null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    protected void deleteFile(Vcard vcard){
        String path = PhotoUtils
                .getHeaderFileFullName(vcard.imgUrl,vcard.jid);
        File file = new File(path);
        // A file that does not exist is skipped, and the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }
    protected VcardChange isAvterOrNickChange(Vcard vcard){
        Vcard user = null;
        VcardChange vcardChange = VcardChange.NOCHANGE;
        try {
            // A DbException leaves user null, so a failed lookup is treated as NOTINDB.
            user = CommonDBUtils.getDbUtils().findById(Vcard.class,vcard.jid,null);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user != null){      //库里存在这个Vcard
            // The stored imgUrl and nickName must not be null, or equals throws. Example: stored
            // url a and nick x against incoming url b and nick y gives AVTERCHANGE, which then
            // becomes AVTERANDNICKCHANGE.
            if (!user.imgUrl.equals(vcard.imgUrl)){
                vcardChange = VcardChange.AVTERCHANGE;
            }
            if (!user.nickName.equals(vcard.nickName)){
                if (vcardChange.equals(VcardChange.AVTERCHANGE)){
                    vcardChange = VcardChange.AVTERANDNICKCHANGE;
                }else {
                    vcardChange = VcardChange.NICKCHANGE;
                }
            }
        }else {
            vcardChange = VcardChange.NOTINDB;
        }
        return vcardChange;
    }
    protected abstract void sendNoticeForEnter();
    protected abstract void handleDB();
}
