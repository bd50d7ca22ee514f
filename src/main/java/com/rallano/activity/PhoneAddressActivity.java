/*
 * Shows an invite list built from contact cards handed over in the intent. onCreate reads a
 * serialized Vcard list and a parallel name list. adapteAddress turns them into RspFuzzySearch
 * rows for the AddressAdapter and fills mShownVCardList in the same order as those rows, so a
 * tapped position opens VcardActivity for the matching card. The activity is on the EventBus from
 * onCreate until onDestroy; meanwhile onEventMainThread refreshes row status on roster and agree
 * events and redraws after avatar downloads.
 */
package com.rallano.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.adapter.AddressAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.bean.response.RspFuzzySearch;
import com.rallano.event.AgreeOrRejectCallbackEvent;
import com.rallano.event.BaseEvent;
import com.rallano.event.DownloadAvatarSuccessEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_phone_address)
@Deprecated
public class PhoneAddressActivity extends AbsBaseActivity implements View.OnClickListener {

    private Uri uri = ContactsContract.Contacts.CONTENT_URI;
    @ViewInject(parentId = R.id.phone_address_head, value = R.id.title_left_icon)
    private TextView tv_finish;
    @ViewInject(parentId = R.id.phone_address_head, value = R.id.title_text)
    private TextView tv_title;
    @ViewInject(R.id.lv_invite_friends)
    private ListView listView;
    private AddressAdapter adapter;

    private List<Vcard> mVCardList = new ArrayList<Vcard>();
    private List<Vcard> mShownVCardList = new ArrayList<Vcard>();
    private List<RspFuzzySearch> list;
    private List<String> nameList = new ArrayList<String>();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with the unregister in onDestroy; while registered, bus events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        tv_title.setText("邀请好友");
        // The intent must carry "phoneNumberList": the log line below and the loop in
        // adapteAddress both dereference this list and would throw on null.
        mVCardList = (List<Vcard>) getIntent().getSerializableExtra("phoneNumberList");
        nameList = getIntent().getStringArrayListExtra("nameList");

        L.i("TAG", "从服务器获取的数据是：" + mVCardList.toString());

        List<String> phoneList = new ArrayList<String>();
        // Besides returning the rows, this fills mShownVCardList and trims nameList so that all
        // three stay aligned by index.
        list = adapteAddress(mVCardList, phoneList);


        adapter = new AddressAdapter(this, list, nameList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.i("TAG", "dianjilelllllllllllllll");
                // The position is looked up in mShownVCardList rather than mVCardList, because
                // cards filtered out by adapteAddress have no row in the adapter.
                user = new User(mShownVCardList.get(position));
                Intent intent = new Intent(PhoneAddressActivity.this, VcardActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

    }

    @OnClick(R.id.title_left_icon)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_icon:
                finish();
                break;
        }
    }

    /**
     * Keeps each card whose converted mUserName differs from the fixed name checked below. When a
     * card is dropped, the name at index resultList.size() is removed, which is the slot that card
     * would have taken. Example: cards A, X, B with names a, x, b, where X is dropped: after A the
     * size is 1, so X removes nameList[1] (x), and B then lands at row 1 beside name b.
     */
    private List<RspFuzzySearch> adapteAddress(List<Vcard> vCardList, List<String> list) {
        List<RspFuzzySearch> resultList = new ArrayList<RspFuzzySearch>();

        for (Vcard vcardTemp : vCardList) {
            RspFuzzySearch temp = new RspFuzzySearch(vcardTemp);
            if (!temp.mUserName.equals("无没")) {
                resultList.add(temp);
                mShownVCardList.add(vcardTemp);
            } else if (nameList != null && resultList.size() < nameList.size()) {
                nameList.remove(resultList.size());
            }
        }
        return resultList;
    }


    class GetPhone extends AsyncTask<String, String, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {

            String phoneNumber = "";

            phoneNumber = dataPhone(phoneNumber);

            ContentResolver cr = getContentResolver();
            String[] PHONES_PROJECTION = new String[]{
                    "_id", "display_name", "data1"};
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, "data1=?", new String[]{phoneNumber}, "");
            if ((cursor.getCount()) != 0 && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String username = cursor.getString(1);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread for every bus event. For a roster change it recomputes the status of
     * rows whose jid matches the roster entry. For an agree/reject callback it does so only when
     * the request was agreed. An avatar download only triggers a redraw. The first two cases also
     * close the progress dialog.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof RosterChangeEvent) {
            ProgressDlgUtil.stopProgressDlg();
            RosterChangeEvent myEvent = (RosterChangeEvent) event;
            Roster user = myEvent.mRoster;
            // Rows are updated in place and never added or removed, so notifying the adapter is
            // enough to redraw them.
            for (RspFuzzySearch userCacher : list) {
                if (userCacher.mJid.equals(user.jid)) {
                    userCacher.mStatus = userCacher.getBeanStatus(userCacher.mJid);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (event instanceof AgreeOrRejectCallbackEvent) {
            ProgressDlgUtil.stopProgressDlg();
            AgreeOrRejectCallbackEvent myEvent = (AgreeOrRejectCallbackEvent) event;
            String jid = myEvent.mJid;
            boolean isAgree = myEvent.mAgree;
            if (isAgree) {
                for (RspFuzzySearch userCacher : list) {
                    if (userCacher.mJid.equals(jid)) {
                        userCacher.mStatus = userCacher.getBeanStatus(userCacher.mJid);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        } else if (event instanceof DownloadAvatarSuccessEvent) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts a space after the 3rd and the 7th original characters. For example, "12345678901"
     * becomes "123 45678901" and then "123 4567 8901". The input needs at least 7 characters, or
     * the second insert throws StringIndexOutOfBoundsException.
     */
    public String dataPhone(String str) {
        String beanPhone = null;
        StringBuffer s = new StringBuffer(str);
        s.insert(3, " ");
        s.insert(8, " ");
        beanPhone = s.toString();
        return beanPhone;
    }
}
