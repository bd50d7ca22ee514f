package com.rallano.address;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.rallano.activity.InviteFriendActivity;
import com.rallano.activity.PhoneAddressActivity;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.business.importcontact.ImportContactBusiness;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.DataValidation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the device contacts, keeps the numbers that pass validation, and splits them into numbers
 * already held by the given users and new ones. New numbers are sent on in batches of five; if
 * there are none, an activity is opened directly.
 */
public class AddressAsyncTask extends AsyncTask<String, String, List<String>> {
    private Context context;
    private HashSet<String> newPhoneSet;
    private ArrayList<String> phoneNumberList = new ArrayList<String>();
    private ArrayList<String> phoneList = new ArrayList<String>();
    private List<User> userList = new ArrayList<User>();
    private List<String> matchedPhoneList;
    DataValidation.ValidatePhoneNumber va = new DataValidation.ValidatePhoneNumber();
    public static List<Vcard> vcardList = new ArrayList<Vcard>();

    public AddressAsyncTask(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
        // The dialog is shown as soon as the task is built. doInBackground closes it only on the
        // path where no new numbers remain.
        ProgressDlgUtil.showProgressDlg("请求发送中……", context, false, 30 * 1000);
    }
    @Override
    protected List<String> doInBackground(String... arg0) {
        ContentResolver cr = context.getContentResolver();
        Cursor phoneAll = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int count = phoneAll.getColumnCount();
        L.i("TAG", "权限的获取："+count);
        newPhoneSet = new HashSet<String>();
        if (phoneAll != null && phoneAll.getCount() > 0) {
            // Fills phoneList with the known users' mobiles. This must run before the set
            // arithmetic below, which treats these numbers as already known.
            dataPhone();//把获取到的以前的联系人电话号码添加进集合
            while (phoneAll.moveToNext()) {
                int nameFieldColumnIndex = phoneAll.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String contact = phoneAll.getString(nameFieldColumnIndex);
                String contactId = phoneAll.getString(phoneAll.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Strips all whitespace from the number, e.g. "138 0013 8000" becomes
                    // "13800138000", so that formatted and plain forms compare equal.
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(phoneNumber);
                    phoneNumber = m.replaceAll("");
                    // Only numbers whose validation result has mInfoType CORRECT are kept. The set also
                    // drops a number that appears under several contacts.
                    if(va.validate(phoneNumber).mInfoType == DataValidation.ValidationInfo.CORRECT){
                        newPhoneSet.add(phoneNumber);
                    }
                }
                phones.close();
            }
        }else {
            T.showShort(context,"请检查读取联系人权限是否开启");
        }

        phoneAll.close();

        // The order matters. Start with all device numbers, then remove the known ones from
        // newPhoneSet, then remove the remaining new ones from the copy. Afterwards
        // matchedPhoneList holds the known numbers and newPhoneSet holds the unknown ones.
        matchedPhoneList = new ArrayList<String>();
        matchedPhoneList.addAll(newPhoneSet);
        newPhoneSet.removeAll(phoneList);
        matchedPhoneList.removeAll(newPhoneSet);
        // vcardList is static and is read later by GetPhoneAsyncTask, so it is emptied on every
        // run.
        vcardList.clear();
        for (User user : userList) {
            // matchedPhoneList comes from a set, so each user adds at most one Vcard here.
            for (int i = 0; i < matchedPhoneList.size(); i++) {
                String mobile = user.mobile;
                String mobile_l = matchedPhoneList.get(i);
                if (!TextUtils.isEmpty(mobile)) {
                    if (mobile.equals(matchedPhoneList.get(i))) {
                        vcardList.add(new Vcard(user));
                    }
                }
            }
        }
        L.i("TAG", "获取的信息为：" + newPhoneSet.toString());
        // Every device number already belongs to a user. Show the matches if there are any,
        // otherwise the invite screen.
        if (newPhoneSet.isEmpty() || newPhoneSet == null) {
            if (vcardList.isEmpty() || vcardList == null) {
                Intent i = new Intent(context, InviteFriendActivity.class);
                context.startActivity(i);
            }else{
                Intent i = new Intent(context, PhoneAddressActivity.class);
                i.putExtra("phoneNumberList", (Serializable) vcardList);
                context.startActivity(i);
            }
            ProgressDlgUtil.stopProgressDlg();
        } else {
            phoneNumberList.clear();
            phoneNumberList.addAll(newPhoneSet);
            batch(phoneNumberList);
        }

        // Holds the new numbers, or stays empty when nothing new was found.
        return phoneNumberList;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        super.onPostExecute(result);


    }

    /**
     * Collects the mobiles of the users passed to the constructor.
     */
    public void dataPhone() {
        if (!userList.isEmpty() || userList != null) {
            for (User user : userList) {
                phoneList.add(user.mobile);
            }
        }
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // Matches 11-digit numbers starting with 13, with 15 followed by a digit other than 4, or
        // with 18 followed by 0 or 5–9.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static int num;

    /**
     * Splits the list into pages of five using ceiling division and sends one request per page.
     * For example, 12 numbers give num 3 and the slices [0,5), [5,10) and [10,12).
     */
    public void batch(ArrayList<String> phoneNumberList) {
        int count = phoneNumberList.size();
        if (count % 5 == 0) {
            num = count / 5;
        } else {
            num = count / 5 + 1;
        }

        ArrayList<String> pageArr = new ArrayList<String>();
        //取出数据
        for (int i = 1; i <= num; i++) {
            int pageSize = 0;
            if (i * 5 > count) {
                pageSize = count;
            } else {
                pageSize = i * 5;
            }
            int firstStart = (i - 1) * 5;
            pageArr.clear();
            pageArr.addAll(phoneNumberList.subList(firstStart, pageSize));
            ImportContactBusiness addcontact = new ImportContactBusiness(pageArr);
            addcontact.sendRequest();
        }
    }
}
