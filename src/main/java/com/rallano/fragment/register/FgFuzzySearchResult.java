/*
 * Runs a paged user search and shows the results, with a button on each row for sending a friend
 * request. Each time the fragment is shown, onHiddenChanged resets paging and asks
 * SearchUserExtInterface for page 1. Results come back later as a FuzzySearchEvent on the main
 * thread through EventBus. They are appended to mDataList, which the list adapter reads, and
 * scrolling to the last row asks for the next page while mHaveMore is set. Roster and agree/reject
 * events refresh the status of matching rows, and each row's button either sends an add request or
 * explains why none is sent. The search input bean is shared with the hosting
 * FuzzySearchFgActivity.
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.FuzzySearchFgActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.input.PipeFuzzySearch;
import com.rallano.bean.response.RspFuzzySearch;
import com.rallano.business.friends.AddOrDeleteFirendBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.event.AgreeOrRejectCallbackEvent;
import com.rallano.event.BaseEvent;
import com.rallano.event.DownloadAvatarSuccessEvent;
import com.rallano.event.FuzzySearchEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;
import com.rallano.xmpp.search.SearchUserExtInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * @FileName:com.rallano.fragment.register.FgFuzzySearchResult.java
 * @ThisFileFunction:模糊搜索结果显示界面
 */
public class FgFuzzySearchResult extends Fragment {
    private FragmentActivity mActivity;
    private View mParent;
    private TitleView mTitle;
    private RelativeLayout rlParent;
    private TextView tvInfo;
    private int mFragmentContainer = R.layout.layout_fuzzy_search_result;
    /**
     * Holds every page loaded since the fragment was last shown. onHiddenChanged clears it, each
     * successful FuzzySearchEvent appends to it, and the adapter is built over it.
     */
    private ArrayList<RspFuzzySearch> mDataList = new ArrayList<RspFuzzySearch>();
    private ListView lvInfo;
    private SearchResultAdapter mAdapter;
    /**
     * Search bean owned by the host activity and fetched in onActivityCreated. Paging, event
     * handling and row binding all read it, so they assume that call has already happened.
     */
    private PipeFuzzySearch mInput;
    /**
     * Row selected after a page arrives. It is set to the last index before each request, so with
     * 20 rows loaded it becomes 19 and the list stays at the old end once page 2 is appended.
     */
    private int mIndex = -1;
    /**
     * Gates the scroll-triggered page load. It is cleared before each request and set again only
     * from the size of the page that comes back.
     */
    private boolean mHaveMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps events flowing for the
        // fragment's whole life, including while it is hidden. Greenrobot EventBus delivers
        // onEventMainThread on the UI thread, so views can be touched directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A single handler receives every BaseEvent and dispatches by type. The FuzzySearchEvent test
     * is a separate if, and the other event types are chained after it.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof FuzzySearchEvent) {
            ProgressDlgUtil.stopProgressDlg();
            FuzzySearchEvent myEvent = (FuzzySearchEvent) event;
            if (myEvent.isSuccess) {
                ArrayList<RspFuzzySearch> dataList = myEvent.mSearchResultList;
                if (dataList != null && dataList.size() > 0) {
                    // New rows are appended rather than replacing the list, so each page extends
                    // what is shown; a fresh adapter over the same list is set each time.
                    mDataList.addAll(dataList);
                    mAdapter = new SearchResultAdapter(mActivity, mDataList);
                    lvInfo.setAdapter(mAdapter);
                    lvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    lvInfo.setSelection(mIndex);
                    lvInfo.setVisibility(View.VISIBLE);
                } else if (mDataList.size() <= 0) {
                    tvInfo.setText("没有可用的信息。");
                    tvInfo.setVisibility(View.VISIBLE);
                    lvInfo.setVisibility(View.INVISIBLE);
                }
                mHaveMore = false;
                if (dataList == null) {
                    return;
                }
                int size = dataList.size();
                // A page counts as possibly having more when it has at least mPageSize - 1 rows.
                // With a page size of 20, a page of 19 or 20 rows sets mHaveMore and a page of 18
                // does not.
                if (size >= mInput.mPageSize - 1) {
                    mHaveMore = true;
                }
            } else {
                // On failure the error text is shown and mHaveMore stays cleared only if it was
                // already cleared by the scroll handler.
                T.showShort(getActivity(), myEvent.errorMsg);
            }
        }
        // After a roster change, each row whose jid matches the changed roster entry recomputes
        // its status through getBeanStatus, so its button text and style update on the next
        // redraw.
        if (event instanceof RosterChangeEvent) {
            ProgressDlgUtil.stopProgressDlg();
            RosterChangeEvent myEvent = (RosterChangeEvent) event;
            Roster user = myEvent.mRoster;
            for (RspFuzzySearch userCacher : mDataList) {
                if (userCacher.mJid.equals(user.jid)) {
                    userCacher.mStatus = userCacher.getBeanStatus(userCacher.mJid);
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (event instanceof AgreeOrRejectCallbackEvent) {
            ProgressDlgUtil.stopProgressDlg();
            AgreeOrRejectCallbackEvent myEvent = (AgreeOrRejectCallbackEvent) event;
            String jid = myEvent.mJid;
            boolean isAgree = myEvent.mAgree;
            // Only an agreed request refreshes matching rows; a rejection leaves the list
            // untouched apart from closing the progress dialog.
            if (isAgree) {
                for (RspFuzzySearch userCacher : mDataList) {
                    if (userCacher.mJid.equals(jid)) {
                        userCacher.mStatus = userCacher.getBeanStatus(userCacher.mJid);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (event instanceof DownloadAvatarSuccessEvent) {
            // Redrawing after an avatar download lets setHeaderPic find the newly stored file for
            // rows that had none.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mFragmentContainer, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, a fresh search runs from page 1 using whatever
        // content and type the type fragment last wrote into the shared bean.
        if (!hidden) {
            this.mDataList.clear();
            mHaveMore = false;
            mIndex = -1;
            mInput.mPageIndex = 1;
            // Progress dialog with a 180000 ms limit; the FuzzySearchEvent handler closes it when
            // results arrive.
            ProgressDlgUtil.showProgressDlg("搜索中……", mActivity, true, 180000L);
            if (!TextUtils.isEmpty(mInput.mSearchContent)) {
                new SearchUserExtInterface().searchUserExtXI(mInput.mSearchContent,
                        mInput.mPageIndex, mInput.mPageSize);
                // mDataList was just cleared, so this sets mIndex to -1 for the first page.
                mIndex = mDataList.size() - 1;
            } else {
                ProgressDlgUtil.stopProgressDlg();
                T.showShort(mActivity, "无搜索结果！");
            }
            ImmUtil.hideImm(mActivity,lvInfo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        mActivity = getActivity();
        // The cast requires the host to be FuzzySearchFgActivity, which also supplies onPrevious
        // for the title's left button.
        mInput = ((FuzzySearchFgActivity) mActivity).getInputBean();
        mTitle = (TitleView) mParent.findViewById(R.id.titleView);
        mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                ((FuzzySearchFgActivity) mActivity).onPrevious();
            }
        });
        mTitle.hiddenRightButton();
        // Tapping anywhere on the background hides the soft keyboard.
        mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmUtil.hideImm(mActivity,v);
            }
        });
        tvInfo = (TextView) mParent.findViewById(R.id.tv_info);
        tvInfo.setText("正在查找您需要的数据，请稍后...");
        lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
        lvInfo.setOnItemClickListener(new MyOnItemClickListener());
        lvInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is loaded only when scrolling stops with the last row visible and
                // mHaveMore set. Clearing mHaveMore before the request stops repeated idle states
                // from asking for the same page again.
                if (scrollState == SCROLL_STATE_IDLE)
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && mHaveMore) {
                        mInput.mPageIndex++;
                        mHaveMore = false;
                        new SearchUserExtInterface()
                                .searchUserExtXI(mInput.mSearchContent, mInput.mPageIndex,
                                        mInput.mPageSize);
                        mIndex = mDataList.size() - 1;
                    }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * @FileName:com.rallano.fragment.register.FgFuzzySearchResult.java
     * @ThisFileFunction:具体条目内容的Activity跳转
     * @ThisFileDependency:Activity、ListView
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int mResultType = mDataList.get(position).mResultType;
            // The clicked row's User is opened in VcardActivity under the "user" extra; position
            // indexes mDataList directly.
            User dbUser = mDataList.get(position).getUser();
            Intent intent = new Intent(mActivity, VcardActivity.class);
            intent.putExtra("user", dbUser);
            startActivity(intent);
        }
    }

    /**
     * @FileName:com.rallano.fragment.register.FgFuzzySearchResult.java
     * @ThisFileFunction:模糊搜索结果的adapter
     * @ThisFileDependency:Base：AbsCommonAdapter
     */
    class SearchResultAdapter extends AbsCommonAdapter<RspFuzzySearch> {
        private Context mContext;

        /**
         * Built over mDataList, so the rows mutated or appended by the event handler are what
         * getView reads.
         */
        public SearchResultAdapter(Context context, ArrayList<RspFuzzySearch> list) {
            super(list);
            mContext = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RspFuzzySearch searchResult = list.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                if (mInput.mSearchType == 1 || mInput.mSearchType == 2) {
                    convertView = View.inflate(mContext, R.layout.item_fuzzy_search_result_2, null);
                    viewHolder = new ViewHolder();
                    viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.item_search_contacts_result_item_avatar);
                    viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_search_contacts_result_item_nick);
                    viewHolder.bnOperate = (TextView) convertView.findViewById(R.id.item_search_contacts_result_item_btn);
                    viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_no);
                    viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.item_search_contacts_result_item_desc);
                    convertView.setTag(viewHolder);
                } else {
                    convertView = View.inflate(mContext, R.layout.item_fuzzy_search_result_1, null);
                    viewHolder = new ViewHolder();
                    viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.item_search_contacts_result_item_avatar);
                    viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_search_contacts_result_item_nick);
                    viewHolder.bnOperate = (TextView) convertView.findViewById(R.id.item_search_contacts_result_item_btn);
                    convertView.setTag(viewHolder);
                }
            }
            viewHolder = (ViewHolder) convertView.getTag();
            String jid = searchResult.mJid;
            // The default avatar is set first so that a recycled row does not keep the previous
            // user's picture.
            viewHolder.ivAvatar.setBackgroundResource(R.drawable.def_head_me);
            setHeaderPic(viewHolder.ivAvatar, searchResult.mAvatarUrl, jid);
            String content = getContent(searchResult);
            viewHolder.tvContent.setText("姓名:" + content);
            if (viewHolder.tvPhone != null) {
                viewHolder.tvPhone.setText("手机:" + searchResult.mPhone);
            }
            viewHolder.bnOperate.setText(searchResult.getStatusString(searchResult.mStatus));
            // STATUS_STRANGER gets the add-button style. STATUS_REQUESTED and STATUS_FRIEND drop
            // the background and use the "added" text color.
            switch (searchResult.mStatus) {
                case RspFuzzySearch.STATUS_STRANGER:
                    viewHolder.bnOperate.setBackgroundResource(R.drawable.newfriend_button_add);
                    viewHolder.bnOperate.setTextColor(mActivity.getResources().getColor(R.color.newfriend_item_btn_text_color));
                    break;
                case RspFuzzySearch.STATUS_REQUESTED:
                    viewHolder.bnOperate.setBackgroundResource(0);
                    viewHolder.bnOperate.setTextColor(mActivity.getResources().getColor(R.color.newfriend_item_btn_text_color_added));
                    break;
                case RspFuzzySearch.STATUS_FRIEND:
                    viewHolder.bnOperate.setBackgroundResource(0);
                    viewHolder.bnOperate.setTextColor(mActivity.getResources().getColor(R.color.newfriend_item_btn_text_color_added));
                    break;
            }
            String strCompany;
            int maxLenth = 13;
            // Company names longer than 13 characters are cut to 10 plus "...", so a 20-character
            // name shows as 13 characters.
            if (searchResult.mCompany.length() > maxLenth) {
                strCompany = searchResult.mCompany.substring(0, maxLenth - 3) + "...";
            } else {
                strCompany = searchResult.mCompany;
            }
            if (viewHolder.tvDesc != null) {
                viewHolder.tvDesc.setText("公司:" + strCompany);
            }
            // A new listener is made on every bind, so the button always acts on this position's
            // result even when the row view is recycled.
            OnItemClicked clicked = new OnItemClicked();
            clicked.setSearchResult(searchResult);
            viewHolder.bnOperate.setOnClickListener(clicked);
            return convertView;
        }

        class ViewHolder {
            public ImageView ivAvatar;
            public TextView tvContent;
            public TextView tvPhone;
            public TextView tvDesc;
            public TextView bnOperate;
        }

        /**
         * Builds the name cell. A name over 13 characters is cut to 10 plus "...", and an empty
         * name falls back to the phone number. Search types 0, 1 and 2 all return the name, and
         * any other type returns "". The company is shortened here as well.
         */
        private String getContent(RspFuzzySearch bean) {
            String result = "";
            int maxLenth = 13;
            String strName = "";
            String strCompany;
            if (bean.mUserName.length() > maxLenth) {
                strName = bean.mUserName.substring(0, maxLenth - 3) + "...";
            } else if (TextUtils.isEmpty(bean.mUserName)) {
                strName = bean.mPhone;
            } else {
                strName = bean.mUserName;
            }
            if (bean.mCompany.length() > maxLenth) {
                strCompany = bean.mCompany.substring(0, maxLenth - 3) + "...";
            } else {
                strCompany = bean.mCompany;
            }
            switch (mInput.mSearchType) {
                case 0:
                    result = strName;
                    break;
                case 1:
                    result = strName;
                    break;
                case 2:
                    result = strName;
                    break;
            }
            return result;
        }

        class OnItemClicked implements View.OnClickListener {
            private RspFuzzySearch mSearchResult;
            /**
             * Filled from the result on the first addUser call and reused on later clicks through
             * the same listener.
             */
            private User user = null;

            public void setSearchResult(RspFuzzySearch searchResult) {
                this.mSearchResult = searchResult;
            }

            @Override
            public void onClick(View v) {
                operate(v, mSearchResult);
            }

            /**
             * Only STATUS_STRANGER sends a request. STATUS_REQUESTED and STATUS_FRIEND explain why
             * nothing is sent.
             */
            private void operate(View v, RspFuzzySearch searchResult) {
                // Status decides the action. A stranger gets an add request; the requested and
                // friend states only show a toast.
                switch (searchResult.mStatus) {
                    case RspFuzzySearch.STATUS_STRANGER:
                        addUser(searchResult);
                        break;
                    case RspFuzzySearch.STATUS_REQUESTED:
                        T.showLong(mActivity, "您的请求已发送， 等待对方验证中……");
                        break;
                    case RspFuzzySearch.STATUS_FRIEND:
                        T.showLong(mActivity, "您已经添加了对方，无法再次添加");
                        break;
                    default:
                        T.showShort(mActivity, "44444444444444:");
                        break;
                }
            }

            /**
             * Sends an add request behind a 10-second progress dialog, which the roster and
             * agree/reject event handlers above close.
             */
            private void addUser(RspFuzzySearch searchResult) {
                if (user == null) {
                    user = searchResult.getUser();
                }
                ProgressDlgUtil.showProgressDlg("添加请求发送中……", mActivity, false, 10000L);
                // 如果要新添加的好友在我的待处理好友列表中，那么我再次添加该好友的时候就直接效果同意添加好友
                if (EbnewApplication.getInstance().waitList.contains(user)) {
                    AgreeOrRejectAddBusiness business = new AgreeOrRejectAddBusiness(user.jid, true);
                    business.sendRequest();
                    EbnewApplication.getInstance().decreaseUnsettledUser(user);
                }
                AddOrDeleteFirendBusiness business = new AddOrDeleteFirendBusiness(user.jid, true);
                business.sendRequest();
            }
        }

        private void setHeaderPic(ImageView ivHeader, String uri, String jid) {
            if (uri != null && uri.startsWith("/storage")) {
                String pathTemp = PhotoUtils.getHeaderFileFullName("", jid);
                ivHeader.setBackgroundDrawable(PhotoUtils.getRoundPhoto(pathTemp, R.drawable.def_head_me,8));
            } else if (uri != null && uri.startsWith("http://")) {
                PhotoUtils.fillPic(ivHeader, uri, jid, R.drawable.def_head_me);
            } else if (TextUtils.isEmpty(uri)) {
                String fullName = PhotoUtils.getHeaderFileFullName("", jid);
                File imageFile = new File(fullName);
                if (imageFile.exists()) {
                    ivHeader.setBackgroundDrawable(PhotoUtils.getRoundPhoto(fullName, R.drawable.def_head_me, 8));
                } else {
                    ivHeader.setBackgroundResource(R.drawable.def_head_me);
                }
            } else {
                ivHeader.setBackgroundResource(R.drawable.def_head_me);
            }
        }
    }
}
