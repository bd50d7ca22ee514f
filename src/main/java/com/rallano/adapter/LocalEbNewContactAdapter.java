/*
 * Shows address-book contacts in a RecyclerView, each with an avatar, a prefixed nickname, a local
 * name (falling back to the mobile number), and either an add button or a status text chosen by
 * contact status. Clicking a row opens VcardActivity for that contact's user, and clicking the
 * button sends a friend request through addUser, but only for strangers. Request results are
 * posted to a main-looper Handler, which stores the returned roster and redraws the row.
 * onLocalContactChange applies roster updates from elsewhere, matched by jid. Row positions are
 * stored as view tags at bind time and read back by the click listeners.
 */
package com.rallano.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.VcardActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.LocalContact;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.business.friends.AddOrDeleteFirendBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;

import java.io.File;
import java.util.List;

public class LocalEbNewContactAdapter extends RecyclerView.Adapter<LocalEbNewContactAdapter.LocalContactViewHolder> {
    private Context mContext;
    /**
     * 要显示的ebnew通讯录联系人
     */
    private List<LocalContact> localContacts;
    /**
     * Bound to the main looper, so the work posted from the request callbacks runs on the UI
     * thread whatever thread the callbacks are called on.
     */
    private final Handler handler;
    public LocalEbNewContactAdapter(Context context, List<LocalContact> localContacts){
        this.mContext = context;
        this.localContacts = localContacts;
        handler = new Handler(Looper.getMainLooper());
    }
    @Override
    public LocalContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root view are not
        // applied.
        return new LocalContactViewHolder(View.inflate(mContext, R.layout.item_phone_address, null));

    }

    @Override
    public void onBindViewHolder(LocalContactViewHolder holder, int position) {
        LocalContact localContact = localContacts.get(position);
        // The listeners are created once per holder, so each bind must refresh these tags to the
        // holder's current position.
        holder.itemView.setTag(position);
        holder.btn.setTag(position);
        String jid = localContact.getVcard().jid;
        // The default head is set first, and setHeaderPic then replaces it when a picture is
        // found.
        holder.headPortrait.setBackgroundResource(R.drawable.phone_address_head);
        setHeaderPic(holder.headPortrait, localContact.getVcard().imgUrl, jid);
        String nickName = localContact.getVcard().nickName;
        String information = localContact.getLocalName();
        // An empty local name, or the placeholder "无没", falls back to the vcard's mobile number;
        // the nickname below follows the same rule.
        if (information.length() <= 0 || information.equals("无没")){
            information = localContact.getVcard().mobile;
        }
        if (nickName.length() <= 0 || nickName.equals("无没")){
            nickName = localContact.getVcard().mobile;
        }

        holder.nickName.setText("采招宝:" + nickName);
        holder.information.setText(information);

        int contactStatus = localContact.getContactStatus();
        // STATUS_STRANGER shows the add button, STATUS_REQUESTED shows the waiting text and
        // STATUS_FRIEND shows the added text.
        switch (contactStatus){
            case LocalContact.STATUS_STRANGER:
                holder.btn.setVisibility(View.VISIBLE);
                holder.whetherToInvite.setVisibility(View.GONE);
                break;
            case LocalContact.STATUS_REQUESTED:
                holder.btn.setVisibility(View.GONE);
                holder.whetherToInvite.setText(R.string.wait_access);
                holder.whetherToInvite.setVisibility(View.VISIBLE);
                break;
            case LocalContact.STATUS_FRIEND:
                holder.btn.setVisibility(View.GONE);
                holder.whetherToInvite.setText("已添加");
                holder.whetherToInvite.setVisibility(View.VISIBLE);
                break;

        }

    }

    @Override
    public int getItemCount() {
        return localContacts.size();
    }

    class LocalContactViewHolder extends RecyclerView.ViewHolder{
        ImageView headPortrait;
        TextView information;
        TextView whetherToInvite;
        TextView nickName;
        Button btn;
        LocalContactViewHolder(View itemView) {
            super(itemView);
            information = (TextView) itemView .findViewById(R.id.tv_address_adapter_information);
            whetherToInvite = (TextView) itemView.findViewById(R.id.tv_item_we_have_invite);
            nickName = (TextView) itemView.findViewById(R.id.tv_address_adapter_nickname);
            btn = (Button) itemView.findViewById(R.id.btn_address_adapter);
            headPortrait = (ImageView) itemView.findViewById(R.id.iv_address_adapter_head);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position tagged in onBindViewHolder and opens the card for that
                    // contact's user.
                    int position = (int) v.getTag();
                    LocalContact localContact = localContacts.get(position);
                    User user = localContact.getUser();
                    VcardActivity.launch(mContext, user);
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same status codes decide the click. Only STATUS_STRANGER sends a request;
                    // STATUS_REQUESTED and STATUS_FRIEND just show a toast.
                    final int position = (int) v.getTag();
                    final LocalContact localContact = localContacts.get(position);
                    int contactStatus = localContact.getContactStatus();
                        switch (contactStatus){
                            case LocalContact.STATUS_STRANGER:
                                addUser(btn,localContact,position);
                                break;
                            case LocalContact.STATUS_FRIEND:
                                T.showLong(mContext, "您已经添加了对方，无法再次添加");
                                break;
                            case LocalContact.STATUS_REQUESTED:
                                T.showLong(mContext, "您的请求已发送， 等待对方验证中……");
                                break;
                            default:
                                T.showShort(mContext, "44444444444444:");

                    }


                }
            });
        }
    }

    /**
     * Walks the list, replaces the roster of the first contact whose roster jid equals the given
     * jid, and redraws only that row; if no jid matches, nothing changes.
     */
    public void onLocalContactChange(Roster roster){
        for (int i = 0; i < localContacts.size(); i++){
            LocalContact localContact = localContacts.get(i);
            if (localContact.getRoster().jid.equals(roster.jid)){
                localContact.setRoster(roster);
                notifyItemChanged(i);
                break;
            }
        }
    }
    /**
     * A null uri is handled like an empty one.
     */
    private void setHeaderPic(ImageView ivHeader, String uri, String jid) {

        // A path starting with "/storage" is not loaded itself; the image is read from the header
        // file path built from the jid.
        if (uri != null && uri.startsWith("/storage")) {
            String pathTemp = PhotoUtils.getHeaderFileFullName(
                    "", jid);
            ivHeader.setBackgroundDrawable(PhotoUtils.getRoundPhoto(
                            pathTemp, R.drawable.phone_address_head,
                            8));
        } else if (uri != null && uri.startsWith("http://")) {
            PhotoUtils.fillPic(ivHeader, uri, jid, R.drawable.phone_address_head);

        } else {
            if (TextUtils.isEmpty(uri)) {
                String fullName = PhotoUtils.getHeaderFileFullName(
                        "", jid);
                File imageFile = new File(fullName);
                if (imageFile.exists()) {// 存在
                    ivHeader.setBackgroundDrawable(PhotoUtils.getRoundPhoto(
                                fullName, R.drawable.phone_address_head,
                                    8));

                } else {
                    ivHeader.setBackgroundResource(R.drawable.phone_address_head);
                }
            } else {
                ivHeader.setBackgroundResource(R.drawable.phone_address_head);
            }
        }
    }
    /**
     * Shows a progress dialog, which both request callbacks close, and then sends the add-friend
     * request for the contact.
     */
    private void addUser(View view, final LocalContact localContact, final int position){
        final User user = localContact.getUser();
        ProgressDlgUtil.showProgressDlg("添加请求发送中……", mContext, false, 10000);
        // 查看陌生人列表里是否有这个人如果有就把他移除
        if (EbnewApplication.getInstance().waitList.contains(user)) {// 某人加你好友的时候
            AgreeOrRejectAddBusiness agreeOrRejectAddBusiness = new AgreeOrRejectAddBusiness(
                    user.jid, true);
            agreeOrRejectAddBusiness.sendRequest();
            EbnewApplication.getInstance().decreaseUnsettledUser(user);
        }

        AddOrDeleteFirendBusiness addOrDeleteFirendBusiness = new AddOrDeleteFirendBusiness(localContact, true, new AddOrDeleteFirendBusiness.IRemoteListener() {
            @Override
            public void onSuccess(final Roster roster) {
                // Stores the roster returned by the request and redraws the row at the position
                // captured when the button was clicked.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        localContact.setRoster(roster);
                        ProgressDlgUtil.stopProgressDlg();
                        notifyItemChanged(position);
                    }
                });

            }

            @Override
            public void onFailed() {
                // On failure the roster is left unchanged, so the row keeps showing the add button
                // and the request can be tried again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDlgUtil.stopProgressDlg();
                        T.showShort(mContext, "添加失败，请重试");
                    }
                });

            }
        });

        addOrDeleteFirendBusiness.sendRequest();

    }

}
