package com.rallano.address;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.rallano.activity.PhoneAddressActivity;
import com.rallano.bean.Vcard;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询当前手机号码是否存在联系人
 */
public class GetPhoneAsyncTask extends AsyncTask<String, String, List<String>> {
    /**
     * Looks up a contact display name for each Vcard's mobile. nameList is kept index-aligned with
     * vcardList and both are handed to PhoneAddressActivity.
     */
    private ContentResolver contentResolver;
    private Cursor cursor;
    private ArrayList<String> nameList;
    private boolean addSpaces = false;
    private Context context;
    private List<Vcard> vcardList;
    private List<Vcard> vcardList2;

    public GetPhoneAsyncTask(Context context, List<Vcard> vcardList) {
        this.context = context;
        this.vcardList = vcardList;
    }

    @Override
    protected List<String> doInBackground(String... arg0) {
        // Appends the static list left behind by AddressAsyncTask.
        vcardList.addAll(AddressAsyncTask.vcardList);
        contentResolver = context.getContentResolver();
        nameList = new ArrayList<String>();
        // Probes only the first card. If its number finds no contact as stored, every number is
        // reformatted with spaces before lookup. vcardList must not be empty here.
        addSpaces = addBlank();
        for (Vcard vcard : vcardList) {
            String incomingNumber = vcard.mobile;
            if (addSpaces == true) {
                incomingNumber = dataPhone(incomingNumber);
            }
            String phone = selectPhone(incomingNumber);
            // An empty name is added on a miss, which keeps positions aligned with vcardList.
            nameList.add(phone);
        }
        cursor.close();
        return nameList;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        super.onPostExecute(result);
        ProgressDlgUtil.stopProgressDlg();
        Intent i = new Intent(context, PhoneAddressActivity.class);
        i.putExtra("phoneNumberList", (Serializable) vcardList);
        i.putExtra("nameList", nameList);
        context.startActivity(i);
    }

    /**
     * Exact match on the NUMBER column. Index 1 is DISPLAY_NAME per the projection, and the first
     * row wins.
     */
    public String selectPhone(String incomingNumber) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,};
        String name = "";
        if (cursor != null) cursor.close();
        cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                new String[]{incomingNumber}, "");
        if (cursor.getCount() == 0) {
            L.i("TAG", "unknown Number:" + incomingNumber);
            name = "";
        } else if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(1);
            L.i("TAG", "unknown Number:" + incomingNumber);
        }
        return name;
    }

    /**
     * 给手机电话添加空格
     */
    public String dataPhone(String incomingNumber) {
        // For example, "13800138000" becomes "138 0013 8000". Input shorter than 7 characters
        // makes the second insert throw.
        StringBuffer sb = new StringBuffer(
                incomingNumber);

        sb.insert(3, " ");
        sb.insert(8, " ");
        return sb.toString();
    }

    /**
     * 判断第一条联系人信息是不是有无空格
     */
    public boolean addBlank() {
        boolean flag = false;
        String incomingNumber = vcardList.get(0).mobile;
        String phone = selectPhone(incomingNumber);
        if (TextUtils.isEmpty(phone)) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
