/*
 * Shows the user's friend list from the local database in a ListView, with a header holding a
 * group-chat row and a new-friend row, and a footer that counts friends. initView builds the
 * views, loads the friends into userList and hands that same list to the adapter and the search
 * filter. refresh later refills the list in place and recomputes which header rows and empty-state
 * layouts are visible. refresh runs from onResume, when the fragment is unhidden, on GetVCardEvent
 * and GroupListChangeEvent from EventBus, and when the roster content URI changes. onCreate
 * registers with EventBus, and onDestroy unregisters both EventBus and the content observer.
 */
package com.rallano.fragment.main;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.AddContactActivity;
import com.rallano.activity.ContactSearchFgActivity;
import com.rallano.activity.GroupListActivity;
import com.rallano.activity.NewFriendActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.adapter.ContactsAdapter;
import com.rallano.base.AbsBaseFragment;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.User;
import com.rallano.customcontrols.Sidebar;
import com.rallano.event.BaseEvent;
import com.rallano.event.GetVCardEvent;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SearchFilter;
import com.rallano.util.EbNewUtils;
import com.rallano.view.ClearEditText;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ContactsFragment extends AbsBaseFragment {
    /**
     * Single list instance shared with contactsAdapter and searchFilter; refresh clears and
     * refills it rather than reassigning it, and item clicks index into it by list-item id.
     */
    private List<User> userList;
    /**
     * Created and registered in initView for the roster-change URI; onDestroy unregisters it, so
     * initView must have run before the fragment is destroyed.
     */
    private ContentObserver contactContentObserver;
    private RelativeLayout contacts_null_rl;
    private RelativeLayout contacts_rl;
    private TextView title_left_icon;
    private TextView title_text;
    private TextView title_right_icon;
    private ListView contacts_lv;
    private Sidebar contacts_sidebar;
    /**
     * Footer row whose tv_counter text is rewritten by initView and by every refresh.
     */
    public View foot;
    private View header;
    private ContactsAdapter contactsAdapter;
    private ClearEditText search_et;
    private View group;
    private View newFriend;
    /**
     * Badge on the new-friend row that shows how many entries EbnewApplication's waitList holds.
     */
    private TextView newfriendred;
    private ImageView iv_listView_divider;
    private SearchFilter<User> searchFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEventMainThread receives events only between
        // the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(contactContentObserver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads every time the fragment returns to the foreground, so pending entries, groups
        // and friends changed on other screens appear here.
        refresh();
        // Dismisses any progress dialog still open, after the data has been reloaded.
        ProgressDlgUtil.stopProgressDlg();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched by show and hide do not receive onResume, so becoming visible again
        // also triggers a reload.
        if (!hidden) {
            refresh();
        }
    }

    /**
     * EventBus calls this on the main thread, so refresh can touch views directly; any
     * GetVCardEvent counts whatever its entrance, and other BaseEvent types are ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof GetVCardEvent) {
            refresh();
        } else if (event instanceof GroupListChangeEvent) {
            refresh();
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        contacts_null_rl = (RelativeLayout) view.findViewById(R.id.contacts_null_rl);
        contacts_rl = (RelativeLayout) view.findViewById(R.id.contacts_rl);
        title_left_icon = (TextView) view.findViewById(R.id.title_left_icon);
        title_text = (TextView) view.findViewById(R.id.title_text);
        title_right_icon = (TextView) view.findViewById(R.id.title_right_icon);
        contacts_lv = (ListView) view.findViewById(R.id.contacts_lv);
        contacts_sidebar = (Sidebar) view.findViewById(R.id.contacts_sidebar);
        title_left_icon.setVisibility(View.VISIBLE);
        title_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon finishes the host activity only when no fragment transactions are
                // on the back stack; otherwise the click does nothing.
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount == 0) getActivity().finish();
            }
        });
        contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header and footer rows report id -1 through the ListView's header-wrapping
                // adapter, so they are skipped; for friend rows the id, not the position, indexes
                // userList, which relies on ContactsAdapter's item ids matching userList indexes.
                if (id != -1) {
                    // 我的好友
                    Intent intent = new Intent(getActivity(), VcardActivity.class);
                    intent.putExtra("user", userList.get((int) id));
                    startActivity(intent);
                }
            }
        });
        title_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加好友
                AddContactActivity.launch(getContext());
            }
        });
        // The header reuses the contact item layout twice, once for the group-chat row and once
        // for the new-friend row; the catalog letter is hidden on both, and the group row gets its
        // arrow here.
        header = View.inflate(getActivity(), R.layout.contacts_header, null);
        search_et = (ClearEditText) view.findViewById(R.id.search_et);
        group = header.findViewById(R.id.contacts_group);
        iv_listView_divider = (ImageView) group.findViewById(R.id.iv_listView_divider);
        ImageView leftArrow = (ImageView) group.findViewById(R.id.contacts_item_check_iv);
        leftArrow.setBackgroundResource(R.drawable.session_icon_arow);
        leftArrow.setVisibility(View.VISIBLE);
        newFriend = header.findViewById(R.id.contacts_newFriend);
        group.findViewById(R.id.contacts_item_catalog).setVisibility(View.GONE);
        newFriend.findViewById(R.id.contacts_item_catalog).setVisibility(View.GONE);
        newfriendred = (TextView) newFriend.findViewById(R.id.contacts_item_num_red);
        group.findViewById(R.id.contacts_item_avatar_iv).setBackgroundResource(R.drawable.ic_group_addressbook);
        newFriend
                .findViewById(R.id.contacts_item_avatar_iv)
                .setBackgroundResource(R.drawable.ic_newfriend_addressbook);
        ((TextView) group.findViewById(R.id.contacts_item_nick)).setText("群聊");
        ((TextView) newFriend.findViewById(R.id.contacts_item_nick)).setText("新的商友");
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GroupListActivity.class);
                startActivity(intent);
            }
        });
        newFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewFriendActivity.class));
            }
        });
        title_left_icon.setBackgroundResource(R.drawable.common_return);
        title_text.setText("通讯录");
        title_right_icon.setBackgroundResource(R.drawable.ic_contacts_right);
        // Initial load; fillVcardInfo then requests vCards for friends who have no nickname,
        // before the list is shown.
        userList = CommonDBUtils.getMyFriends();
        fillVcardInfo(userList);
        L.e("contactsactivity中user列表的个数：" + userList.size());
        // The filter and the adapter are built around the same userList instance and are linked to
        // each other through setAdapter.
        searchFilter = new SearchFilter<>(userList, new SearchFilter.Function<User>() {
            @Override
            public ArrayList<String> apply(User user) {
                return new ArrayList<String>();
            }
        });
        contactsAdapter = new ContactsAdapter(userList, searchFilter, getActivity(), contacts_sidebar);
        searchFilter.setAdapter(contactsAdapter);
        search_et.setTextWatcherCallBack(new ClearEditText.TextWatcherCallBack() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void onClickIcon() {
            }
        });
        // Focusing the field opens ContactSearchFgActivity with the current text as SearchKey;
        // clearing focus afterward lets the next tap focus the field again and reopen the search
        // screen.
        search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Intent intent = new Intent(getActivity(), ContactSearchFgActivity.class);
                    intent.putExtra("SearchKey", search_et.getText().toString());
                    startActivity(intent);
                    search_et.clearFocus();
                }
            }
        });
        foot = View.inflate(getActivity(), R.layout.activity_contact_listview_foot, null);
        TextView tvCounter = (TextView) foot.findViewById(R.id.tv_counter);
        // For example, with 12 rows in the adapter the footer reads 共12个好友; the count comes from
        // the adapter, not from userList.
        String friendCount = "共" + contactsAdapter.getCount() + "个好友";
        tvCounter.setText(friendCount);

        // Header and footer are added before setAdapter, which older ListView versions require;
        // list positions shift by one because of the header row.
        contacts_lv.addFooterView(foot);
        contacts_lv.addHeaderView(header);
        contacts_lv.setAdapter(contactsAdapter);
        contacts_sidebar.setListView(contacts_lv);
        // With a null Handler, onChange may arrive on a binder thread, so the refresh is posted to
        // the UI thread.
        contactContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                L.e("ContactsActivity-->registerContentObserver回调了");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        // notifyForDescendants is true, so changes to sub-paths such as rosterchange/header, which
        // the conversation screen observes, also trigger this refresh.
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://ebnew/rosterchange"), true,
                contactContentObserver);
        contacts_lv.setHeaderDividersEnabled(false);
        contacts_lv.setFooterDividersEnabled(false);
    }

    /**
     * For each friend with an empty nickname, starts a vCard fetch by jid tagged with the
     * ACTIVITY_VCARD entrance; a null or empty list does nothing. The method does not change
     * userList itself, so any new data appears only on a later refresh.
     */
    private void fillVcardInfo(List<User> userList){
        if (!EbNewUtils.isEmpty(userList)){
            for (User user:userList){
                if (TextUtils.isEmpty(user.nickName)){
                    GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.ACTIVITY_VCARD);
                    getVcardInterface.getVcardEx(user.jid);
                }
            }
        }
    }

    public void refresh() {
        // The badge shows the waitList size: for example, 3 pending entries give a visible 3, and
        // zero hides the badge.
        int count = EbnewApplication.getInstance().waitList.size();
        if (count > 0) {
            newfriendred.setVisibility(View.VISIBLE);
            newfriendred.setText(count + "");
        } else {
            newfriendred.setVisibility(View.GONE);
        }

        // The group row and its arrow are shown only when the database holds at least one group.
        ArrayList<GroupInfo> groupList = CommonDBUtils.getGroupList();
        if (groupList == null || groupList.size() == 0) {
            group.setVisibility(View.GONE);
            group.findViewById(R.id.contacts_item_check_iv).setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
            group.findViewById(R.id.contacts_item_check_iv).setVisibility(View.VISIBLE);
        }
        // Refilled in place so the adapter, the search filter and the click handler keep pointing
        // at the same list.
        userList.clear();
        userList.addAll(CommonDBUtils.getMyFriends());
        contactsAdapter.setList(userList);
        contactsAdapter.notifyDataSetChanged();

        // Example: with waitList empty, no groups and 0 friends, the empty layout shows and the
        // list is hidden; the same case with 5 friends shows the list without the new-friend row.
        if (EbnewApplication.getInstance().waitList.size() == 0 && (groupList == null || groupList.isEmpty())) {// 既没有群聊，也没有新的好友
            newFriend.setVisibility(View.GONE);
            if (CommonDBUtils.getMyFriends().size() == 0) {
                contacts_null_rl.setVisibility(View.VISIBLE);
                contacts_rl.setVisibility(View.INVISIBLE);
            } else {
                contacts_null_rl.setVisibility(View.GONE);
                contacts_rl.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached when there is a group or a pending entry: the list is always shown, the
            // new-friend row only when waitList is non-empty, and the divider only when groups
            // exist.
            if (EbnewApplication.getInstance().waitList.size() == 0) {
                newFriend.setVisibility(View.GONE);
            } else {
                newFriend.setVisibility(View.VISIBLE);
            }
            contacts_rl.setVisibility(View.VISIBLE);
            ImageView leftArrow = (ImageView) newFriend.findViewById(R.id.contacts_item_check_iv);
            leftArrow.setBackgroundResource(R.drawable.session_icon_arow);
            leftArrow.setVisibility(View.VISIBLE);
            if (groupList != null && groupList.size() > 0) {
                iv_listView_divider.setVisibility(View.VISIBLE);
            }
            contacts_null_rl.setVisibility(View.GONE);
        }
        // The adapter may report fewer rows than userList, for example 3 of 10, and then the
        // new-friend row is hidden whatever the branches above decided.
        if (contactsAdapter.getCount() < userList.size())
            newFriend.setVisibility(View.GONE);// 如果搜索的个数不等于总数，就不显示新的朋友
        // The footer counter is recomputed from the adapter after the reload, in the same format
        // set in initView.
        TextView tvCounter = (TextView) foot.findViewById(R.id.tv_counter);
        String friendCount = "共" + contactsAdapter.getCount() + "个好友";
        tvCounter.setText(friendCount);
    }
}
