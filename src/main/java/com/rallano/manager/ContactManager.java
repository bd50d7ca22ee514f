/*
 * Reads the phone's mobile contacts, cleans up and filters their numbers, and sends the unique
 * numbers through ImportContactBusiness to learn which of them belong to registered users.
 * getLocalContacts drives the flow: getSmsContact supplies the cursor, and checkValidNumber and
 * getMyUser decide which numbers are kept. A number-keyed map then links each returned Vcard back
 * to its local name before the matching Roster row is loaded from the database. Results reach the
 * caller only through two consumers: localConsumer gets a boolean on the paths without matches,
 * and remoteConsumer gets the matched contacts. searchContact separately forwards a paged fuzzy
 * search to SearchUserExtInterface.
 */
package com.rallano.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.LocalContact;
import com.rallano.bean.Roster;
import com.rallano.bean.Vcard;
import com.rallano.bean.input.PipeFuzzySearch;
import com.rallano.business.importcontact.ImportContactBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.otherutils.callback.Consumer;
import com.rallano.util.EbNewUtils;
import com.rallano.xmpp.search.SearchUserExtInterface;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactManager {

    private static ContactManager instance = null;
    /**
     * Lazily creates the single instance; synchronized so that two threads making the first call
     * at the same time cannot build two instances.
     */
    public synchronized static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }
    private ContactManager() {}

    /**
     * 搜索联系人
     */
    public void searchContact(PipeFuzzySearch searchInfo){
        // A new interface object is built on each call, and the query text, page index and page
        // size are passed straight through; nothing is returned here.
        SearchUserExtInterface searchUserExtInterface = new SearchUserExtInterface();
        searchUserExtInterface.searchUserExtXI(searchInfo.mSearchContent, searchInfo.mPageIndex,searchInfo.mPageSize);
    }

    /**
     * 获取手机通讯录
     * */
    public void getLocalContacts(final Context context, final Consumer<Boolean> localConsumer,
                                 final Consumer<List<LocalContact>> remoteConsumer){
        // The resolver is taken from the caller's context and captured by the Runnable below,
        // which does all the cursor and upload work.
        final ContentResolver contentResolver = context.getContentResolver();
        ThreadUtils.exec(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                Set<String> needUploadTels = new HashSet<>();
                // needUploadTels removes duplicate numbers for the upload, while the listener
                // later reads telLocalContactMap to map each returned mobile back to its
                // LocalContact; when a number appears twice, the row that comes later in sort_key
                // order overwrites the name.
                final Map<String, LocalContact> telLocalContactMap = new HashMap<>();
                // The user's own number is read once before the loop so it can be excluded from
                // every row.
                String myTel = getMyUser();
                try {
                    cursor = getSmsContact(contentResolver);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // 取得联系人姓名
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // 取得电话号码
                            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));
                            //过滤手机号
                            number = number.replaceAll("\\s+", "");
                            // Whitespace has already been stripped, so "+86 139 1234 5678" arrives
                            // here as "+8613912345678" and is kept as "13912345678".
                            if (number.startsWith("+86")) {
                                number = number.substring(3);
                            }
                            // Only numbers that start with 1, contain only digits and differ from
                            // the user's own number become contacts.
                            if(checkValidNumber(number) && !number.equals(myTel)){
                                LocalContact localContact = new LocalContact();
                                localContact.setTel(number);
                                localContact.setLocalName(name);

                                needUploadTels.add(number);
                                telLocalContactMap.put(number, localContact);
                            }
                        }

                        // With no usable number no request is sent, and localConsumer gets false,
                        // the same value it gets for a null cursor or an exception.
                        if (EbNewUtils.isEmpty(needUploadTels)) {
                            localConsumer.accept(false);
                        } else {
                            ImportContactBusiness importContactBusiness = new ImportContactBusiness(needUploadTels,
                                    new ImportContactBusiness.IUploadContactListener() {
                                        @Override
                                        public void onUploadSuccess(List<Vcard> vcardList) {
                                            List<LocalContact> localContacts = new ArrayList<>();
                                            for (Vcard vcard : vcardList) {
                                                // The lookup succeeds only when vcard.mobile equals
                                                // one of the cleaned-up keys stored above.
                                                LocalContact localContact = telLocalContactMap.get(vcard.mobile);
                                                localContact.setVcard(vcard);
                                                try {
                                                    // A DbException skips only this contact, so
                                                    // remoteConsumer can receive fewer entries than
                                                    // vcardList holds.
                                                    Roster roster = CommonDBUtils.getDbUtils().findById(Roster.class, vcard.jid, null);
                                                    localContact.setRoster(roster);
                                                    localContacts.add(localContact);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            remoteConsumer.accept(localContacts);
                                        }

                                        @Override
                                        public void onUploadFailed() {
                                            // true marks a failed upload, unlike the false sent
                                            // when there was nothing to upload or the read failed.
                                            localConsumer.accept(true);
                                        }
                                    });
                            importContactBusiness.sendRequest();
                        }
                    }else{
                        localConsumer.accept(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading rows reports false through localConsumer.
                    localConsumer.accept(false);
                } finally {
                    // The cursor is closed even after an upload has started; the listener only
                    // uses the map, so closing does not affect it.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });

    }

    public Cursor getSmsContact(ContentResolver contentResolver) {
        Cursor cursor = null;
        try{
            // In ContactsContract, data2 is the Phone TYPE column and 2 is TYPE_MOBILE, so only
            // mobile rows are returned, ordered by sort_key ascending; a failed query is logged
            // and yields null.
            cursor =  contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE}, "data2= ?", new String[]{"2"}, "sort_key ASC ");
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 检查手机号是否合法：以1开头且为纯数字
     * @param mobile 手机号
     * @return boolean
     */
    private boolean checkValidNumber(String mobile){
        boolean isValid = false;
        // A leading "1" rules out a sign being accepted by parseLong: "13912345678" passes, while
        // "12a" or an empty string gives false.
        if(!TextUtils.isEmpty(mobile) && mobile.startsWith("1")){
            try {
                // Digit strings longer than a long can hold throw NumberFormatException and so
                // also count as invalid.
                Long.parseLong(mobile);
                isValid = true;
            }catch(Exception e){
                return false;
            }
        }
        return isValid;
    }

    public String getMyUser(){
        String userName =  EbnewApplication.getInstance().getCurrUserJid();
        Vcard myUser = EbnewApplication.getInstance().myUser;
        // The in-memory user is preferred; the database lookup by the current JID is used only
        // when it is absent.
        if(myUser==null){
            myUser = CommonDBUtils.getUsersByName(userName);
        }
        L.i("TAG","当前登陆的用户的手机号是："+myUser.mobile);
        // Compared with equals against the cleaned-up contact numbers, so only the same format is
        // recognised as the user's own number.
        return myUser.mobile;
    }

}
