package com.rallano.host;

import com.rallano.function.login.data.LoginNetInterface;
import com.rallano.xmpp.XmppSend;
import com.rallano.xmpp.appinterface.ClearPublicNotifyInterface;
import com.rallano.xmpp.appinterface.OfflinePublicNotifyCountInterface;
import com.rallano.xmpp.appinterface.PublicListInterface;
import com.rallano.xmpp.appinterface.PublicNotifListInterface;
import com.rallano.xmpp.baseinterface.CheckVersionInterface;
import com.rallano.xmpp.baseinterface.GetBlockMessageListInterface;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.GetVcardsInterface;
import com.rallano.xmpp.baseinterface.SendPresenceInterface;
import com.rallano.xmpp.baseinterface.SetBlockMessageInterface;
import com.rallano.xmpp.beforelogininterface.LoginOutInterface;
import com.rallano.xmpp.friendsinterface.NewFriendsOfflineInterface;
import com.rallano.xmpp.friendsinterface.RosterListDiffInterface;
import com.rallano.xmpp.groupinterface.GroupListInterface;
import com.rallano.xmpp.groupinterface.GroupUserListDiffInterface;
import com.rallano.xmpp.message.SendMessageVersionInerface;
import com.rallano.xmpp.setting.SendFeedbackInterface;
import com.rallano.xmpp.setting.UpdateVcardInterface;
import com.rallano.xmpp.setting.UploadingFileInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app's native IM library (rtc_xmpp / ebnew_jni): Robolectric runs these
 * methods in place of XmppSend's natives (registered in robolectric.properties). Each one records
 * the call and hands it to {@link ImServer}, which answers as the server would. Natives that no
 * job reaches have no implementation here and stay no-ops.
 */
@Implements(value = XmppSend.class, isInAndroidSdk = false)
public class ShadowXmppSend {

    private static void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        ImServer.calls.add(call);
    }

    @Implementation
    protected void initExXI(String logFile, String host, int port, String versionHost, int versionPort) {
        record("initExXI", logFile, host, port, versionHost, versionPort);
        ImServer.initEx(logFile, host, port, versionHost, versionPort);
    }

    @Implementation
    protected void uninitExXI() {
        record("uninitExXI");
        ImServer.uninit();
    }

    @Implementation
    protected void setLogDirectoryXI(String path) {
        record("setLogDirectoryXI", path);
    }

    @Implementation
    protected void checkVersionExXI(String versionCode, CheckVersionInterface cb) {
        record("checkVersionExXI", versionCode);
        ImServer.checkVersion(versionCode, cb);
    }

    @Implementation
    protected void loginEx(String account, String password, LoginNetInterface cb) {
        record("loginEx", account, password);
        ImServer.login(account, password, cb);
    }

    @Implementation
    protected void logoutExXI(LoginOutInterface cb) {
        record("logoutExXI");
        ImServer.logout(cb);
    }

    @Implementation
    protected void getVCardExXI(String jid, GetVcardInterface cb) {
        record("getVCardExXI", jid);
        ImServer.getVCard(jid, cb);
    }

    @Implementation
    protected void queryRosterDiffExXI(long since, RosterListDiffInterface cb) {
        record("queryRosterDiffExXI", since);
        ImServer.queryRosterDiff(since, cb);
    }

    @Implementation
    protected void sendPresenceExXI(String to, int status, SendPresenceInterface cb) {
        record("sendPresenceExXI", to, status);
        ImServer.sendPresence(cb);
    }

    @Implementation
    protected void getVCardDiffExXI(long since, int pageNo, int pageSize, GetVcardsInterface cb) {
        record("getVCardDiffExXI", since, pageNo, pageSize);
        ImServer.getVCardDiff(since, pageNo, pageSize, cb);
    }

    @Implementation
    protected void getBlockMessageExXI(String jid, GetBlockMessageListInterface cb, boolean previous, boolean ex) {
        record("getBlockMessageExXI", jid);
        ImServer.getBlockList(cb);
    }

    @Implementation
    protected void offlineMessageCountXI() {
        record("offlineMessageCountXI");
        ImServer.offlineMessageCount();
    }

    @Implementation
    protected void getOfflineMessageXI(String max, String after) {
        record("getOfflineMessageXI", max, after);
        ImServer.getOfflineMessages(max, after);
    }

    @Implementation
    protected void groupListRequestExXI(GroupListInterface cb) {
        record("groupListRequestExXI");
        ImServer.groupList(cb);
    }

    @Implementation
    protected void queryGroupDiffExXI(long since, String room, GroupUserListDiffInterface cb) {
        record("queryGroupDiffExXI", since, room);
        ImServer.groupDiff(since, room, cb);
    }

    @Implementation
    protected void publicListRequestExXI(PublicListInterface cb) {
        record("publicListRequestExXI");
        ImServer.publicList(cb);
    }

    @Implementation
    protected void getOfflinePublicNotifyCountExXI(String jid, OfflinePublicNotifyCountInterface cb) {
        record("getOfflinePublicNotifyCountExXI", jid);
        ImServer.publicNotifyCount(cb);
    }

    @Implementation
    protected void getOfflinePublicNotifyListExXI(String jid, int start, int end, PublicNotifListInterface cb) {
        record("getOfflinePublicNotifyListExXI", jid, start, end);
        ImServer.publicNotifyList(start, end, cb);
    }

    @Implementation
    protected void clearNotifyExXI(String ids, boolean online, ClearPublicNotifyInterface cb) {
        record("clearNotifyExXI", ids, online);
        ImServer.clearNotify(ids, cb);
    }

    @Implementation
    protected void newFriendsOfflineExXI(NewFriendsOfflineInterface cb) {
        record("newFriendsOfflineExXI");
        ImServer.newFriendsOffline(cb);
    }

    @Implementation
    protected void sendMessageVersionExXI(String version, SendMessageVersionInerface cb) {
        record("sendMessageVersionExXI", version);
        ImServer.ack(cb);
    }

    @Implementation
    protected void setClientTimerXI(String name, int millis) {
        record("setClientTimerXI", name, millis);
    }

    @Implementation
    protected void sendResultIQXI(String iq) {
        record("sendResultIQXI", iq);
    }

    @Implementation
    protected void getRegisterNumberExXI(String phone, String type,
            com.rallano.xmpp.beforelogininterface.RegisterNumberInterface cb) {
        record("getRegisterNumberExXI", phone, type);
        ImServer.getRegisterNumber(phone, type, cb);
    }

    @Implementation
    protected void registerUserExXI(com.rallano.bean.XmppVcardInfo info,
            com.rallano.xmpp.beforelogininterface.RegisterInterface cb) {
        record("registerUserExXI", info);
        ImServer.registerUser(info, cb);
    }

    @Implementation
    protected void resetPasswordExXI(String code, String password, String phone,
            com.rallano.xmpp.beforelogininterface.ResetPasswordInterface cb) {
        record("resetPasswordExXI", code, password, phone);
        ImServer.resetPassword(code, password, phone, cb);
    }

    @Implementation
    protected void addOrRemoveFirendExXI(String jid, boolean add, com.rallano.xmpp.ICallbackForPipeline cb) {
        record("addOrRemoveFirendExXI", jid, add);
        ImServer.addOrRemoveFriend(jid, add, cb);
    }

    @Implementation
    protected void agreeOrRejectFirendExXI(String jid, boolean agree, com.rallano.xmpp.ICallbackForPipeline cb) {
        record("agreeOrRejectFirendExXI", jid, agree);
        ImServer.agreeOrRejectFriend(jid, agree, cb);
    }

    @Implementation
    protected void removeFirendExXI(String jid, com.rallano.xmpp.ICallbackForPipeline cb) {
        record("removeFirendExXI", jid);
        ImServer.removeFriend(jid, cb);
    }

    @Implementation
    protected void searchUserExtXI(String keyword, int pageNo, int pageSize, com.rallano.xmpp.search.SearchUserExtInterface cb) {
        record("searchUserExtXI", keyword, pageNo, pageSize);
        ImServer.searchUser(keyword, pageNo, pageSize, cb);
    }

    @Implementation
    protected void importContactsExtXI(java.util.ArrayList<String> phones, com.rallano.xmpp.ICallbackForPipeline cb) {
        record("importContactsExtXI", new java.util.ArrayList<>(phones));
        ImServer.importContacts(phones, cb);
    }

    @Implementation
    protected void sendChatMessage(String to, String body, String msgId) {
        record("sendChatMessage", to, body, msgId);
        ImServer.sendChatFromSession("sendChatMessage", to, body, msgId, "0", 0);
    }

    @Implementation
    protected void sendChatMessageWithType(String to, String body, String msgId, String contenttype, int duration) {
        record("sendChatMessageWithType", to, body, msgId, contenttype, duration);
        ImServer.sendChatFromSession("sendChatMessageWithType", to, body, msgId, contenttype, duration);
    }

    @Implementation
    protected void setBlockMessageExXI(String jid, SetBlockMessageInterface cb, boolean isUser, boolean block) {
        record("setBlockMessageExXI", jid, isUser, block);
        ImServer.setBlock(jid, isUser, block, cb);
    }

    @Implementation
    protected void updateVCardExXI(com.rallano.bean.Vcard vcard, UpdateVcardInterface cb) {
        record("updateVCardExXI", vcard);
        ImServer.updateVCard(vcard, cb);
    }

    @Implementation
    protected void uploadingFileExXI(String path, String type, UploadingFileInterface cb) {
        record("uploadingFileExXI", path, type);
        ImServer.uploadFile(path, type, cb);
    }

    @Implementation
    protected void sendFeedbackRequestExXI(String json, SendFeedbackInterface cb) {
        record("sendFeedbackRequestExXI", json);
        ImServer.sendFeedback(json, cb);
    }

    // groups

    @Implementation
    protected void checkGroupExXI(String room, com.rallano.xmpp.groupinterface.CheckGroupInerface cb) {
        record("checkGroupExXI", room);
        ImServer.checkGroup(room, cb);
    }

    @Implementation
    protected void joinGroupXI(String room, String nick) {
        record("joinGroupXI", room, nick);
        ImServer.joinGroup(room, nick);
    }

    @Implementation
    protected void changGroupSubjectXI(String room, String subject, String nick) {
        record("changGroupSubjectXI", room, subject, nick);
        ImServer.changeSubject(room, subject, nick);
    }

    @Implementation
    protected void addGroupMemberXI(String members, String room) {
        record("addGroupMemberXI", members, room);
        ImServer.addGroupMember(members, room);
    }

    @Implementation
    protected void removeGroupMemberXI(String room, String member) {
        record("removeGroupMemberXI", room, member);
        ImServer.removeGroupMember(room, member);
    }

    @Implementation
    protected void quitGroupRequestXI(String room) {
        record("quitGroupRequestXI", room);
        ImServer.quitGroup(room);
    }

    @Implementation
    protected void ownerQuitGroupExXI(String room, String newOwner, String newOwnerNick,
            com.rallano.xmpp.groupinterface.OwnerQuitGroupInterface cb) {
        record("ownerQuitGroupExXI", room, newOwner, newOwnerNick);
        ImServer.ownerQuitGroup(room, newOwner, cb);
    }

    @Implementation
    protected void changGroupMemberNickXI(String room, String nick) {
        record("changGroupMemberNickXI", room, nick);
        ImServer.changeMemberNick(room, nick);
    }

    @Implementation
    protected void searchMemberHistoryExtXI(String roomLocal, Object[] jids,
            com.rallano.xmpp.groupinterface.SearchMemberHistoryInterface cb) {
        record("searchMemberHistoryExtXI", roomLocal, jids);
        ImServer.searchMemberHistory(roomLocal, jids, cb);
    }

    @Implementation
    protected void sendGroupChatMessageWithTypeXI(String room, String body, String msgId, String contenttype, int duration) {
        record("sendGroupChatMessageWithTypeXI", room, body, msgId, contenttype, duration);
        ImServer.sendGroupMessage(room, body, msgId, contenttype, duration);
    }
}
