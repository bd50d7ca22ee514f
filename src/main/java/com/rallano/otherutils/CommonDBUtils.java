/*
 * Static helpers that keep one shared xUtils DbUtils handle and use it to read and write the chat
 * store. The store holds roster and vcard contacts, one message table per contact (msg_ plus the
 * jid without its @ suffix) and one per app (appmsg_ plus the app id). It also holds group tables,
 * do-not-disturb rows, and a conversation table that keeps each chat's latest message and unread
 * count. Database work goes through getDbUtils, which opens the handle on first use and reopens it
 * when the wanted database name differs from the open one. Saving a chat or app message writes its
 * row, updates the matching conversation, may raise a notification while the app runs in the
 * background, and posts a NewMessageEvent on the default EventBus. Most methods catch DbException,
 * print it, and return null, an empty collection or nothing, so failures do not reach callers.
 */
package com.rallano.otherutils;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.bean.AppMessage;
import com.rallano.bean.Conversation;
import com.rallano.bean.DND;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Message;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.event.NewMessageEvent;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */
public class CommonDBUtils {
    /**
     * Single cached handle shared by every method here; getDbUtils creates or replaces it, and
     * closeDbUtils closes it and sets it back to null so the next getDbUtils call opens a fresh
     * one.
     */
    static DbUtils db = null;
    private static int DbVersion = 1;

    /**
     * 得到每一个单独列表消息的table name
     *
     * @param jid 确定的jid
     * @return msg_ 加上去掉@后缀的jid
     */
    public static String getMsgTableName(String jid) {
        // This name is shared by saveMsg, saveSysMsg, deleteMessage, deleteOneUserChats and the
        // message readers, so it must stay stable or stored history can no longer be found.
        return "msg_" + CommonUtils.jidRemoveAt(jid);
    }

    /**
     * 得到公众号消息的table name
     *
     * @param appID appId
     * @return appId+数据库表示，比如appmsg_xxxx
     */
    public static String getAppMsgTableName(String appID) {
        // The app id is used as given, with no jid trimming; saveAppMsg and AppMessageDB build the
        // table from the message's fromUser through this method.
        return "appmsg_" + appID;
    }

    /**
     * 得到全局唯一的DbUtils实例
     *
     * @return
     */
    public synchronized static DbUtils getDbUtils() {

        // Without a kill thread the default database is used; it is opened only when no instance
        // or another database's instance is cached, and the per-user cache below is bypassed.
        if (EbnewApplication.getInstance().killThread == null) {
            String defaultDbName = new DbUtils.DaoConfig(EbnewApplication.getInstance()).getDbName();
            if (db == null || !defaultDbName.equals(db.getDaoConfig().getDbName())) {
                closeDbUtils();
                db = DbUtils.create(EbnewApplication.getInstance());
            }
        } else {
            // Per-user database name: bizmate_db_ plus the current user's jid without its @
            // suffix, so each logged-in account keeps its own database file.
            String dbName = "bizmate_db_"
                    + CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid());
            if (db == null) {
                db = DbUtils.create(EbnewApplication.getInstance(), dbName);
                try {
                    // These nested getDbUtils calls re-enter the synchronized method on the same
                    // thread and return the handle just assigned, because its name now matches;
                    // the four tables are ensured only when a handle is first opened in this
                    // branch.
                    getDbUtils().createTableIfNotExist(Roster.class, null);
                    getDbUtils().createTableIfNotExist(Vcard.class, null);
                    getDbUtils().createTableIfNotExist(Conversation.class, null);
                    getDbUtils().createTableIfNotExist(DND.class, null);
                } catch (DbException e) {
                    // A failure here is only printed; the new handle stays cached and is returned
                    // anyway.
                    e.printStackTrace();
                }

            } else {
                // A handle for a different user's database is closed and the method recurses; with
                // db now null, the recursive call opens the right database and ensures its tables.
                if (!db.getDaoConfig().getDbName().equals(dbName)) {
                    closeDbUtils();
                    return getDbUtils();
                }
            }
        }
        return db;
    }

    /**
     * 关闭全局唯一的DbUtils实例
     */
    public static void closeDbUtils() {
        // Does nothing when no handle is cached; after closing, the null field makes the next
        // getDbUtils call reopen.
        if (db != null) {
            db.close();
            db = null;
        }

    }

    /**
     * 获取好友关系为both的用户列表
     *
     * @return 返回排序之后的好友关系为both的用户列表
     */
    public static List<User> getMyFriends() {
        List<User> bothUserList = null;
        Cursor cursor = null;
        String currSubject = "";
        try {
            // The left join keeps friends that have no Vcard row, whose vcard fields then read as
            // null; the column order in this select fixes the cursor indexes 0 to 11 read below.
            cursor = getDbUtils().execQuery("select Roster.jid,Roster.subscription,Roster.ask,Roster.remarkName,Vcard.nickName,Vcard.imgUrl,Vcard.mobile,Vcard.tel,Vcard.address,Vcard.email, Vcard.company, Vcard.gender from Roster LEFT JOIN Vcard on Roster.jid = Vcard.jid where Roster.subscription = 'both'");

            // An empty result leaves the list null, and it is replaced by an empty list below, so
            // callers never get null.
            if (cursor != null && cursor.getCount() > 0) {
                bothUserList = new ArrayList<User>();
                while (cursor.moveToNext()) {
                    User user = new User();
                    user.jid = cursor.getString(0);
                    user.subscription = cursor.getString(1);
                    user.ask = cursor.getString(2);
                    user.remarkName = cursor.getString(3);
                    user.nickName = cursor.getString(4);
                    user.imgUrl = cursor.getString(5);
                    user.mobile = cursor.getString(6);
                    user.tel = cursor.getString(7);
                    user.address = cursor.getString(8);
                    user.email = cursor.getString(9);
                    user.company = cursor.getString(10);
                    user.gender = cursor.getString(11);
                    CommonUtils.userAddHeader(user);
                    bothUserList.add(user);
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        if (bothUserList == null) {
            bothUserList = new ArrayList<User>();
        }
        // 根据header升序排序
        Collections.sort(bothUserList, new Comparator<User>() {
            public int compare(User p1, User p2) {
                if (p1 == null || p2 == null || p1.header == null || p2.header == null) {
                    return 0;
                }
                return p1.header.compareTo(p2.header);
            }
        });

        // Marks section starts in the sorted list: the first user of each run of equal headers
        // gets isShow 1 and the rest of the run get 2. Example: headers A, A, B give 1, 2, 1.
        // Since currSubject starts empty, a first user with an empty header gets 2, and a null
        // header never equals currSubject, so it gets 1.
        for (User user : bothUserList) {
            if (currSubject.equals(user.header)) {
                user.isShow = 2;
                continue;
            }
            currSubject = user.header == null ? "" : user.header;
            user.isShow = 1;
        }


        return bothUserList;
    }

    /**
     * 根据jid或得用户信息
     *
     * @param userName
     * @return
     */
    public static Vcard getUsersByName(String userName) {
        Vcard user = null;
        try {
            // Looks the Vcard up by primary key; a missing row and a DbException both give null.
            user = getDbUtils().findById(Vcard.class, userName, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 根据jid关系
     *
     * @param jid
     * @return 1.双向 2.我单向 3.他单向 4.未处理
     */
    public static int getRelationByJid(String jid) {
        Roster roster = null;
        try {
            roster = getDbUtils().findById(Roster.class, jid, null);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Mapping: "both" to 1, "to" to 2, "from" to 3, "none" with ask "subscribe" to 4. No
        // roster row, any other "none", or any other subscription leaves -1.
        int relation = -1;
        if (roster != null) {
            if (!"none".equals(roster.subscription) || "subscribe".equals(roster.ask)) {
                if ("both".equals(roster.subscription)) {
                    relation = 1;
                } else if ("from".equals(roster.subscription)) {
                    relation = 3;

                } else if ("to".equals(roster.subscription)) {
                    relation = 2;
                } else if ("none".equals(roster.subscription) && "subscribe".equals(roster.ask)) {
                    relation = 4;
                }
            }
        }

        return relation;
    }

    /**
     * 保存系统消息
     *
     * @param msg
     */
    public static void saveSysMsg(Message msg) {
        // A message without a send time is stamped with the local clock in milliseconds, as a
        // decimal string, so sendTime is never empty when stored.
        if (TextUtils.isEmpty(msg.sendTime)) {
            msg.sendTime = String.valueOf(System.currentTimeMillis());
        }
        // Every system message is stored with msgType 2, overwriting whatever the caller set.
        msg.msgType = 2;
        try {
            // Stored in the sender's table; no conversation row is touched here.
            getDbUtils().save(msg,
                    getMsgTableName(msg.fromUser));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The event is posted even when the save failed, since the DbException is only printed.
        EventBus.getDefault().post(new NewMessageEvent(msg.fromUser));
    }

    /**
     * 保存正常的聊天消息
     *
     * @param msg
     */
    public static void saveMsg(Message msg) {
        L.e("saveMsg:" + msg.body);

        // This local db shadows the static field and holds the raw SQLiteDatabase, so the saves
        // below run inside one transaction as long as getDbUtils keeps returning the same handle.
        SQLiteDatabase db = getDbUtils().getDatabase();
        db.beginTransaction();

        try {
            Conversation conversation;
            User user;
            // A message whose username is the current user's jid is treated as sent by us: the
            // conversation is keyed by the recipient's jid without resource, and the row goes to
            // the recipient's table. Otherwise the sender is the key. The outgoing branch neither
            // raises the unread count nor notifies.
            if (msg.username.equals(EbnewApplication.getInstance().getCurrUserJid())) {
                conversation = getDbUtils().findById(Conversation.class, CommonUtils.jidRemoveResource(msg.toUser), null);
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.id = CommonUtils.jidRemoveResource(msg.toUser);
                }
                // msgType 1 takes the conversation name and picture from the contact's vcard, and
                // msgType 2 takes the name from the group row in grouptable; any other type leaves
                // them unchanged.
                if (msg.msgType == 1) {
                    user = new User(CommonUtils.jidRemoveResource(msg.toUser)).getVcardUser();
                    if (user != null) {
                        // Falls back to the mobile number when the vcard has no nickname.
                        conversation.nickname = TextUtils.isEmpty(user.nickName) ? user.mobile : user.nickName;
                        conversation.imgUrl = user.imgUrl;
                    }
                } else if (msg.msgType == 2) {
                    GroupInfo groupInfo = getDbUtils().findById(GroupInfo.class, CommonUtils.jidRemoveResource(msg.toUser), "grouptable");
                    if (groupInfo != null) {
                        conversation.nickname = groupInfo.getShowNick();
                    }
                }
                getDbUtils().saveOrUpdate(msg, getMsgTableName(msg.toUser));
            } else {
                conversation = getDbUtils().findById(Conversation.class, CommonUtils.jidRemoveResource(msg.fromUser), null);
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.id = CommonUtils.jidRemoveResource(msg.fromUser);
                } else if (msg.sendTime.equals(conversation.sendTime)) {
                    return;
                }
                if (msg.msgType == 1) {
                    user = new User(CommonUtils.jidRemoveResource(msg.fromUser)).getVcardUser();
                    if (user != null) {
                        conversation.nickname = user.getUserNameShown();
                        conversation.imgUrl = user.imgUrl;
                    } else {// 本地没有该用户的vcard时向服务器获取
                        GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.OTHER_VCARD);
                        // The conversation is saved this time with whatever nickname and imgUrl it
                        // already had.
                        getVcardInterface.getVcardEx(CommonUtils.jidRemoveResource(msg.fromUser));
                    }
                    // Each new incoming message adds one unread and sets isShow to 3.
                    conversation.unReadNum++;
                    conversation.isShow = 3;

                    // A notification is raised only while the app runs in the background and the
                    // chat has no DND row. activities.get(0) throws on an empty list, and the
                    // catch below turns that into a rollback.
                    if (CommonUtils.isBackgroundRunning(EbnewApplication.getInstance())) {
                        if (getDbUtils().findById(DND.class, conversation.id, null) == null) {
                            // Without a local vcard, a bare User that carries only the sender jid
                            // is passed to the notification.
                            if (user == null) {
                                user = new User();
                                user.jid = msg.fromUser;
                            }
                            NotificationUtils.sendMsgNotification(user,
                                    null, msg, EbnewApplication.activities.get(0));
                        }
                    }
                } else if (msg.msgType == 2) {
                    GroupInfo groupInfo = getDbUtils().findById(GroupInfo.class, CommonUtils.jidRemoveResource(msg.fromUser), "grouptable");
                    if (groupInfo != null) {
                        conversation.nickname = groupInfo.getShowNick();
                    }
                    conversation.unReadNum++;
                    conversation.isShow = 3;
                    if (CommonUtils.isBackgroundRunning(EbnewApplication.getInstance())) {
                        if (getDbUtils().findById(DND.class, conversation.id, null) == null) {
                            // Without a stored group row, a bare GroupInfo carrying only the
                            // sender jid is passed to the notification.
                            if (groupInfo == null) {
                                groupInfo = new GroupInfo();
                                groupInfo.userName = msg.fromUser;
                            }
                            NotificationUtils.sendMsgNotification(null,
                                    groupInfo, msg, EbnewApplication.activities.get(0));
                        }
                    }
                }
                getDbUtils().saveOrUpdate(msg, getMsgTableName(msg.fromUser));
            }

            // The conversation always mirrors the last saved message: its body, type and sendTime;
            // an empty contenttype is stored as "0".
            conversation.lastMessage = msg.body;
            conversation.msgType = msg.msgType;
            conversation.sendTime = msg.sendTime;
            if (TextUtils.isEmpty(msg.contenttype)) {
                conversation.contenttype = "0";
            } else {
                conversation.contenttype = msg.contenttype;
            }
            // Saved with a null table name, the same table the findById calls above read from.
            getDbUtils().saveOrUpdate(conversation, null);

            // Only reached when every step succeeded; any exception is printed, leaves the
            // transaction unmarked, and endTransaction rolls back both the message and the
            // conversation change.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Posted after every outcome except the duplicate return, even after a rollback; the event
        // carries the message itself.
        NewMessageEvent event = new NewMessageEvent(msg.fromUser);
        event.msg = msg;
        EventBus.getDefault().post(event);
    }

    /**
     * 保存公众号发送的消息
     *
     * @param appMessage appMessage对象
     */
    public static void saveAppMsg(AppMessage appMessage) {
        // Deduplicates by msgId within the app's own table; a message already stored is ignored
        // completely, with no write and no event.
        AppMessage am = AppMessageDB.findMessageByMsgId(appMessage.msgId, appMessage.fromUser);
        if (am == null) {
            // sendTime is converted from the server format to a long and kept as its decimal
            // string before being compared with the conversation's stored sendTime below.
            appMessage.sendTime = String.valueOf(TimeUtil.serverTime2long(appMessage.sendTime));
            try {
                Conversation dbConversation = null;

                dbConversation = getDbUtils().findById(Conversation.class, appMessage.fromUser, null);
                if (dbConversation == null) {
                    dbConversation = new Conversation();
                    dbConversation.id = appMessage.fromUser;
                    // The first message from an app creates its conversation with msgType 3 and
                    // one unread.
                    dbConversation.msgType = 3;
                    dbConversation.unReadNum = 1;
                } else {
                    // The same sendTime as the stored conversation counts as a duplicate, and the
                    // method returns before writing anything or posting the event.
                    if (appMessage.sendTime.equals(dbConversation.sendTime)) {
                        return;
                    } else {
                        dbConversation.unReadNum++;
                    }
                }

                // Name and avatar come from the app's row when it is known; otherwise the
                // conversation keeps what it had, and a new one has none.
                App app = getDbUtils().findById(App.class, appMessage.fromUser, null);
                if (app != null) {
                    dbConversation.imgUrl = app.avatar;
                    dbConversation.nickname = app.nickname;
                    appMessage.nickname = app.nickname;
                }

                // The app message's title becomes the conversation's last message text.
                dbConversation.lastMessage = appMessage.title;
                dbConversation.sendTime = appMessage.sendTime;
                // replace writes the row into the app's table, overwriting any row with the same
                // key.
                getDbUtils().replace(appMessage, getAppMsgTableName(appMessage.fromUser));
                getDbUtils().saveOrUpdate(dbConversation, null);
                // The background notification uses the overload that takes the app message; this
                // path has no DND check.
                if (CommonUtils.isBackgroundRunning(EbnewApplication.getInstance())) {
                    NotificationUtils.sendMsgNotification(null, null,
                            null, appMessage, EbnewApplication.activities
                                    .get(0));
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
            // Also posted when a DbException cut the writes short, but not after the duplicate
            // return.
            EventBus.getDefault().post(new NewMessageEvent(appMessage.fromUser));
        }
    }

    /**
     * 清除数据库里面所有的聊天记录信息
     */
    @SuppressLint("DefaultLocale")
    public static void removeAllMsgOfCurrentUser() {
        // Lists every table in the current database; each result row maps the column name to one
        // table name.
        String sql = "SELECT name FROM sqlite_master where type='table' ORDER BY name";
        SqlInfo sqlInfo = new SqlInfo(sql);
        try {
            List<DbModel> dbModels = getDbUtils().findDbModelAll(
                    sqlInfo); // 查询所有表
            for (DbModel model : dbModels) {
                HashMap<String, String> tables = model.getDataMap();
                Iterator<Map.Entry<String, String>> iter = tables.entrySet()
                        .iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey().toLowerCase();
                    String val = entry.getValue().toLowerCase();
                    // Keys and names are lowercased, so any table starting with msg matches. That
                    // covers every msg_ chat table but no appmsg_ table. Rows are deleted, but the
                    // tables stay.
                    if (key.equals("name") && val.toLowerCase().startsWith("msg")) {
                        // 找到对应的消息表并清空
                        try {
                            // Each table is cleared on its own, so a failure on one is printed and
                            // the loop moves on to the next.
                            getDbUtils().deleteAll(Message.class, val);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有消息表的数据
     */
    @SuppressLint("DefaultLocale")
    public static ArrayList<String> getAllMsgTableOfCurrentUser() {
        String sql = "SELECT name FROM sqlite_master where type='table' ORDER BY name";
        SqlInfo sqlInfo = new SqlInfo(sql);
        // Stays empty when the query fails.
        ArrayList<String> msgTableList = new ArrayList<>();
        try {
            List<DbModel> dbModels = getDbUtils().findDbModelAll(
                    sqlInfo); // 查询所有表
            for (DbModel model : dbModels) {
                HashMap<String, String> tables = model.getDataMap();
                Iterator<Map.Entry<String, String>> iter = tables.entrySet()
                        .iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey().toLowerCase();
                    String val = entry.getValue().toLowerCase();
                    // Returned names are lowercased, whatever case the table was created with.
                    if (key.equals("name") && val.toLowerCase().startsWith("msg")) {
                        // 找到对应的表格并返回
                        msgTableList.add(val);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgTableList;
    }

    /**
     * 清空会话表
     */
    public static void removeAllConversationOfCurrentUser() {
        try {
            // Deletes every conversation row and leaves the message tables as they are.
            getDbUtils().deleteAll(Conversation.class, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据jid得到聊天消息列表
     *
     * @param username 聊天消息的jid分类
     * @return List<Message> 排序好的聊天消息列表
     */
    public static List<Message> getMessagesFindbyId(String username) {
        List<Message> msgList = null;
        try {
            // Rows are ordered by sendTime in SQL and then sorted again by
            // CommonUtils.sortSendTimeMsg; a DbException yields an empty list.
            msgList = getDbUtils().findAll(
                    Selector.from(Message.class, getMsgTableName(username)).orderBy("sendTime"),
                    getMsgTableName(username));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (msgList == null) {
            msgList = new ArrayList<Message>();
        } else {
            CommonUtils.sortSendTimeMsg(msgList);
        }
        return msgList;
    }

    /**
     * 得到一定范围内聊天记录
     *
     * @param username 聊天消息的jid分类
     * @param limit
     * @param offset
     * @return
     */
    public static List<Message> getMessagesFindbyId(String username, final int limit, final int offset) {
        List<Message> msgList = null;
        Cursor cursorTemp = null;
        try {
            String tableName = getMsgTableName(username);
            // Double quotes inside the table name are doubled, so the name stays one quoted
            // identifier; limit and offset are ints appended as they are.
            String sqlString = "select * from \""
                    + tableName.replace("\"", "\"\"")
                    + "\" order by sendTime desc limit " + limit + " offset " + offset;
            cursorTemp = getDbUtils().execQuery(sqlString);

            if (cursorTemp != null && cursorTemp.getCount() > 0) {
                msgList = new ArrayList<Message>();
                while (cursorTemp.moveToNext()) {
                    Message msg = new Message();
                    // Columns are read by name, so their order in the table does not matter here.
                    msg.id = cursorTemp.getInt(cursorTemp.getColumnIndex("id"));
                    msg.username = cursorTemp.getString(cursorTemp.getColumnIndex("username"));
                    msg.isShowTime = false;// 这里面进行 确定是否显示时间 都设置为不显示
                    msg.msgType = cursorTemp.getInt(cursorTemp.getColumnIndex("msgType"));
                    msg.status = cursorTemp.getInt(cursorTemp.getColumnIndex("status"));
                    msg.fromUser = cursorTemp.getString(cursorTemp.getColumnIndex("fromUser"));
                    msg.toUser = cursorTemp.getString(cursorTemp.getColumnIndex("toUser"));
                    msg.body = cursorTemp.getString(cursorTemp.getColumnIndex("body"));
                    msg.thread = cursorTemp.getString(cursorTemp.getColumnIndex("thread"));
                    msg.sendTime = cursorTemp.getString(cursorTemp.getColumnIndex("sendTime"));
                    msg.type = cursorTemp.getString(cursorTemp.getColumnIndex("type"));
                    msg.contenttype = cursorTemp.getString(cursorTemp.getColumnIndex("contenttype"));
                    msg.msgUrl = cursorTemp.getString(cursorTemp.getColumnIndex("msgUrl"));
                    msg.version = cursorTemp.getString(cursorTemp.getColumnIndex("version"));
                    msg.msgId = cursorTemp.getString(cursorTemp.getColumnIndex("msgId"));
                    msg.xmlLang = cursorTemp.getString(cursorTemp.getColumnIndex("xmlLang"));
                    msg.duration = cursorTemp.getString(cursorTemp.getColumnIndex("duration"));
                    msgList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursorTemp);
        }
        if (msgList == null) {
            msgList = new ArrayList<Message>();
        } else {
            // Reversed so each page comes back oldest first.
            Collections.reverse(msgList);
        }
        return msgList;
    }

    /**
     * 得到对应数据库表中所有的消息
     *
     * @param tableName
     * @return
     */
    public static List<Message> getMessages(String tableName) {
        List<Message> msgList = null;
        try {
            // Same as getMessagesFindbyId(String) but takes the table name directly instead of
            // building it from a jid.
            msgList = getDbUtils().findAll(
                    Selector.from(Message.class, tableName).orderBy("sendTime"), tableName);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (msgList == null) {
            msgList = new ArrayList<Message>();
        } else {
            CommonUtils.sortSendTimeMsg(msgList);
        }
        return msgList;
    }

    /**
     * 得到会话表中所有的内容
     *
     * @return
     */
    public static List<Conversation> getConversations() {
        List<Conversation> conversationList = null;
        Cursor conversationCursor = null;
        try {
            // The raw SQL names the Conversation table com_rallano_bean_Conversation, which must
            // stay the table that Conversation rows are saved in with a null table name. The left
            // join keeps conversations that have no DND row.
            conversationCursor = getDbUtils().execQuery("select * from com_rallano_bean_Conversation as conversation left join DND on conversation.id = DND.jid");
            if (conversationCursor != null && conversationCursor.getCount() > 0) {
                conversationList = new ArrayList<Conversation>();
                while (conversationCursor.moveToNext()) {
                    Conversation conversation = new Conversation();
                    conversation.id = conversationCursor.getString(conversationCursor.getColumnIndex("id"));
                    conversation.imgUrl = conversationCursor.getString(conversationCursor.getColumnIndex("imgUrl"));
                    conversation.unReadNum = conversationCursor.getInt(conversationCursor.getColumnIndex("unReadNum"));
                    conversation.lastMessage = conversationCursor.getString(conversationCursor.getColumnIndex("lastMessage"));
                    conversation.sendTime = conversationCursor.getString(conversationCursor.getColumnIndex("sendTime"));
                    conversation.nickname = conversationCursor.getString(conversationCursor.getColumnIndex("nickname"));
                    conversation.title = conversationCursor.getString(conversationCursor.getColumnIndex("title"));
                    conversation.msgType = conversationCursor.getInt(conversationCursor.getColumnIndex("msgType"));
                    conversation.type = conversationCursor.getString(conversationCursor.getColumnIndex("type"));
                    conversation.msgId = conversationCursor.getString(conversationCursor.getColumnIndex("msgId"));
                    conversation.contenttype = conversationCursor.getString(conversationCursor.getColumnIndex("contenttype"));
                    conversation.contenturl = conversationCursor.getString(conversationCursor.getColumnIndex("contenturl"));
                    // 关联到DND表记录即为免打扰
                    String dndType = conversationCursor.getString(conversationCursor.getColumnIndex("DNDType"));
                    conversation.isDND = !TextUtils.isEmpty(dndType);
                    // A conversation whose id is exactly 103001 is read but left out of the list.
                    if (!conversation.id.equals("103001"))
                        conversationList.add(conversation);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(conversationCursor);
        }

        if (conversationList == null) {
            conversationList = new ArrayList<Conversation>();
        }
        // Sorted by Conversation's own natural ordering; an empty list is still returned when the
        // query fails.
        Collections.sort(conversationList);
        return conversationList;
    }

    /**
     * 得到公众号消息
     *
     * @param publicRootID 公众号rootID
     * @param limit        读取条数
     * @param offset       偏移量
     * @param columnName   时间字段名称
     * @param desc         是否倒序
     * @param sendtime     时间戳
     * @return 返回公众号消息
     */
    public static List<AppMessage> getAppMessages(String publicRootID,
                                                  final int limit, final int offset, String columnName,
                                                  boolean desc, String sendtime) {
        List<AppMessage> AppMessages = null;
        try {
            Selector selector = Selector.from(AppMessage.class,
                    getAppMsgTableName(publicRootID));
            // With a non-empty sendtime, only rows whose columnName value is below it are read, so
            // a caller can page back from the oldest message it holds.
            if (!TextUtils.isEmpty(sendtime)) {
                selector = selector.where(columnName, "<", sendtime);
            }
            // Ordering is applied before limit and offset, and the list is reversed afterwards in
            // every case. Example: desc true, limit 10 and sendtime T return the 10 messages just
            // before T, oldest first.
            selector = selector.orderBy(columnName, desc).limit(limit)
                    .offset(offset);
            AppMessages = getDbUtils().findAll(selector,
                    getAppMsgTableName(publicRootID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (AppMessages == null) {
            AppMessages = new ArrayList<AppMessage>();
        }
        Collections.reverse(AppMessages);
        return AppMessages;
    }

    /**
     * 根据appid清空公众号未读消息
     */
    public static void clearAppUnReadMsg(String appId) {
        try {
            // Sets unReadNum to 0 through bound parameters on the conversation whose id equals
            // appId; no matching row is not an error.
            getDbUtils().execNonQuery(new SqlInfo("UPDATE com_rallano_bean_Conversation SET unReadNum=? WHERE id == ?", 0, appId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除未读的消息数量
     *
     * @param id
     * @param isShow 是否显示
     */
    public static void clearUnReadCount(String id, int isShow) {
        try {
            Conversation conversation = getDbUtils().findById(Conversation.class, id, null);
            if (conversation != null) {
                // Writes only when something is unread, so isShow stays unchanged for a
                // conversation already at 0; only the unReadNum and isShow columns are written.
                if (conversation.unReadNum > 0) {
                    conversation.unReadNum = 0;
                    conversation.isShow = isShow;
                    getDbUtils().update(null, conversation, "unReadNum", "isShow");
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 得到没有被免打扰状态的总数值
     *
     * @return
     */
    public static int findAllConversationRedCount() {
        int unreadCount = 0;
        Cursor cursor = null;
        try {
            // Sums unread counts over conversations that have no DND row, or whose DNDType is
            // null. An aggregate without GROUP BY returns exactly one row, holding NULL when
            // nothing matches.
            cursor = getDbUtils().execQuery("select sum(conversation.unreadNum) from com_rallano_bean_Conversation as conversation left join DND on conversation.id = DND.jid where DND.DNDType is null and conversation.unreadNum>0");

            // The single aggregate row is read without checking moveToNext's result.
            cursor.moveToNext();
            unreadCount = cursor.getInt(0);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return unreadCount;
    }

    public static ArrayList<GroupInfo> getGroupList() {
        ArrayList<GroupInfo> groupList = null;
        try {
            // Null when the read fails; the result is cast to ArrayList.
            groupList = (ArrayList<GroupInfo>) getDbUtils().findAll(GroupInfo.class, "grouptable");
        } catch (DbException e) {
            e.printStackTrace();
        }

        return groupList;
    }

    public static ArrayList<Roster> getRosterList() {
        ArrayList<Roster> rosterList = null;
        try {
            // Reads the table named Roster, the same one getMyFriends joins on.
            rosterList = (ArrayList<Roster>) getDbUtils().findAll(Roster.class, "Roster");
        } catch (DbException e) {
            e.printStackTrace();
        }

        return rosterList;
    }

    /**
     * 得到所有用户信息
     *
     * @return
     */
    public static HashMap<String, String> getAllUserInRoster() {
        ArrayList<Roster> rosterList = getRosterList();
        HashMap<String, String> map = null;

        if (rosterList != null) {
            map = new HashMap<String, String>();
            for (Roster roster : rosterList) {
                // Maps each roster jid to its remark name, or to an empty string when it has none;
                // null is returned when the roster could not be read.
                map.put(roster.jid, TextUtils.isEmpty(roster.remarkName) ? "" : roster.remarkName);
            }
        }
        return map;
    }

    public static GroupInfo getGroupInfo(String groupName) {
        GroupInfo groupInfo = null;
        try {
            // Groups live in the fixed table grouptable, keyed by the group name as passed.
            groupInfo = getDbUtils().findById(GroupInfo.class, groupName, "grouptable");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    /**
     * 得到某个群号内外的某个群成员信息
     *
     * @param groupName
     * @param userJid
     * @return
     */
    public static GroupUser getGroupUserInfo(String groupName, String userJid) {
        GroupUser groupInfo = null;
        try {
            // Members are kept in one table per group: groupuser plus the group name without its @
            // suffix. The member key is the user's jid with its resource removed.
            if (groupName.contains("@")) {
                groupName = CommonUtils.jidRemoveAt(groupName);
            }
            String username = CommonUtils.jidRemoveResource(userJid);
            groupInfo = getDbUtils().findById(GroupUser.class, username, "groupuser" + groupName);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    /**
     * 得到群内用户对象的信息
     *
     * @param groupName
     * @return
     */
    public static Map<String, User> getGroupUsers(String groupName) {
        Map<String, User> users = new HashMap<String, User>();
        try {
            ArrayList<GroupUser> groupUsers = (ArrayList<GroupUser>) getDbUtils().findAll(
                    GroupUser.class,
                    "groupuser" + CommonUtils.jidRemoveAt(groupName));
            // Members whose vcard is not stored locally are left out, so the map may hold fewer
            // entries than the group has members; it is empty, never null, on failure.
            if (groupUsers != null) {
                for (GroupUser groupUser : groupUsers) {
                    User user = new User(groupUser.userName).getVcardUser();
                    if (user != null)
                        users.put(groupUser.userName, user);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 得到某个群号内外的群成员信息
     *
     * @param groupName
     * @return
     */
    public static HashMap<String, String> getAllUserInSomeGroup(String groupName) {
        String groupShortName = groupName.split("@")[0];
        String groupUserTableName = "groupuser" + groupShortName;
        HashMap<String, String> rosterMap = getAllUserInRoster();

        HashMap<String, String> groupUserMaps = null;

        try {
            ArrayList<GroupUser> groupUserList = (ArrayList<GroupUser>) getDbUtils().findAll(
                    GroupUser.class, groupUserTableName);
            // The map stays null when the group table is empty or cannot be read.
            if (groupUserList != null && groupUserList.size() > 0) {
                groupUserMaps = new HashMap<String, String>();
                for (GroupUser user : groupUserList) {
                    // Keys are the member's part before @, and values are the group nickname,
                    // replaced by a non-empty roster remark for the full member jid. Example:
                    // member u1@host with nickname Nick1 and remark R1 gives u1 mapped to R1.
                    String jid = user.userName.split("@")[0];
                    groupUserMaps.put(jid, user.nickName);

                    if (rosterMap != null) {
                        String remarkName = rosterMap.get(user.userName);
                        if (!TextUtils.isEmpty(remarkName)) {
                            groupUserMaps.put(jid, remarkName);
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return groupUserMaps;
    }


    //  筛选根目录下面的应用号
    public static List<App> getApps() {
        List<App> list = null;
        try {
            // Null is returned when the read fails, not an empty list.
            list = getDbUtils().findAll(Selector.from(App.class, null).where("rootID", "==", "000"), null);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 通过id 在相对应的表中 删除该条
     *
     * @param jid 表名随jid变化而变化
     * @param id  id
     */
    public static void deleteMessage(String jid, int id) {
        try {
            // Deletes only the row with this id from the contact's message table; the conversation
            // row is not updated.
            getDbUtils().delete(Message.class, WhereBuilder.b("id", "==", id), getMsgTableName(jid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据jid 删除表中的所有数据
     *
     * @param jid 确定相应数据表
     */
    public static void deleteOneUserChats(String jid) {
        try {
            // Empties the contact's message table but keeps the table itself and the conversation
            // row.
            getDbUtils().deleteAll(Message.class, getMsgTableName(jid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除会话缓存中的值
     */
    public static void deleteConversationById(String id) {
        try {
            // Removes only the conversation row; the messages stay in their msg_ table.
            getDbUtils().delete(Conversation.class, WhereBuilder.b("id", "==", id), null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加到会话缓存表中
     */
    public static void addRecordToConversation(Message msg) {
        try {
            Conversation conversation = new Conversation(msg);
            // saveOrUpdate overwrites an existing conversation that has the same id instead of
            // adding a second row.
            getDbUtils().saveOrUpdate(conversation, null);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static Conversation findConversationById(String id) {
        Conversation conversation = null;
        try {
            conversation = getDbUtils().findById(Conversation.class, id, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return conversation;
    }

    public static void updateObject(Object entity, String... updateColumnNames) {
        try {
            // Updates only the named columns of the entity's row, in the default table for its
            // class.
            getDbUtils().update(null, entity, updateColumnNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAll(Class<Message> clazz, String tableNameInDB) {
        try {
            getDbUtils().deleteAll(clazz, tableNameInDB);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static class MessageDB {
        /**
         * Returns the newest message of the table by sendTime (true means descending), or null
         * when the table is empty or cannot be read.
         */
        public static Message findLastMessage(String tableName) {
            Message msg = null;
            try {
                msg = getDbUtils().findFirst(
                        Selector.from(Message.class, tableName).orderBy("sendTime", true), tableName);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return msg;
        }

        public static void saveMessage(String msgTableName, Message msg) {
            try {
                // Inserts or updates by key in the given table, without touching the conversation
                // or posting an event.
                getDbUtils().saveOrUpdate(msg, msgTableName);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    public static class AppMessageDB {
        /**
         * Finds the first stored message with this msgId in the app's table, or null; saveAppMsg
         * treats a non-null result as already saved.
         */
        public static AppMessage findMessageByMsgId(String msgId, String appId) {
            AppMessage appMessage = null;
            try {
                appMessage = getDbUtils().findFirst(
                        Selector.from(AppMessage.class, getAppMsgTableName(appId)).where("msgId", "==", msgId),
                        getAppMsgTableName(appId)
                );
            } catch (DbException e) {
                e.printStackTrace();
            }
            return appMessage;
        }
    }

    public static class DndDb {
        /**
         * Looks up the DND row for the jid in the given table; null means either no DND row or a
         * read error.
         */
        public static DND find(String jid, String tableName) {
            DND dnd = null;
            try {
                dnd = getDbUtils().findById(DND.class, jid, tableName);
            } catch (DbException e) {
                e.printStackTrace();
            }

            return dnd;
        }
    }
}
