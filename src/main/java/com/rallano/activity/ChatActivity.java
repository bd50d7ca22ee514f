/*
 * Runs a one-to-one chat screen: it pages the partner's stored messages into msgList, which
 * ChatAdapter renders, and merges live changes that arrive as EventBus events or as chat-header
 * content notifications. Outgoing text, image and voice messages are first saved through
 * CommonDBUtils. They are then sent or uploaded from callbacks handed to
 * ThreadUtils.checkThreadAndSendMsg or from upload threads, and any failure marks the message with
 * status 4. History paging relies on the shared counters mCurrentPage, mOffset and mHaveMore: init
 * resets them, and the scroll listener, refresh and new-message handling advance them. A
 * press-to-speak touch listener drives VoiceRecorder under a 60-second countdown, and while
 * isRecording is true the bottom-bar and title clicks are ignored.
 */
package com.rallano.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.adapter.ChatAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Favorite;
import com.rallano.bean.User;
import com.rallano.customcontrols.SlipButton;
import com.rallano.event.BaseEvent;
import com.rallano.event.CloseActivityEvent;
import com.rallano.event.ContactChangeEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.event.RemoveMessageEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.upyun.Misc;
import com.rallano.upyun.UpYunVoiceUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.ImmUtil;
import com.rallano.util.MyFileMessageUtils;
import com.rallano.util.filetransfer.VoicePlayClickListener;
import com.rallano.util.filetransfer.VoiceRecorder;
import com.rallano.util.permission.PermissionHandler;
import com.rallano.view.ActionSheet;
import com.rallano.xmpp.XmppCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import de.greenrobot.event.EventBus;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound only when ViewUtils.inject runs in onCreate, so every ViewInject field below is
 * still null before that call and init must come after it; the activity also acts as listener for
 * its own camera/album ActionSheet.
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends AbsBaseActivity implements ActionSheet.ActionSheetListener {

    @ViewInject(R.id.title_text)
    private TextView title_text;
    @ViewInject(R.id.title_right_icon)
    private TextView title_right_icon;
    @ViewInject(R.id.chat_lv)
    private ListView chat_lv;
    /**
     * Shown only when the launching intent carries a non-empty "souce" extra; completing the slide
     * posts a CloseActivityEvent, which this activity receives itself and answers by finishing
     * itself and VcardActivity.
     */
    @ViewInject(R.id.slipButton)
    private SlipButton mSlipButton;

    @ViewInject(R.id.chat_voice)
    private ImageView chat_voice;
    @ViewInject(R.id.chat_keyboard)
    private ImageView chat_keyboard;
    @ViewInject(R.id.chat_input)
    private EditText chat_input;
    /**
     * Press-to-speak target; its touches are handled by PressToSpeakListen, installed in onCreate.
     */
    @ViewInject(R.id.chat_press)
    private TextView chat_press;
    @ViewInject(R.id.chat_expression)
    private ImageView chat_expression;
    @ViewInject(R.id.chat_add)
    private ImageView chat_add;
    @ViewInject(R.id.chat_send)
    private TextView chat_send;

    @ViewInject(R.id.mic_image)
    private ImageView mic_image; //音量图片提示
    @ViewInject(R.id.recording_hint)
    private TextView recording_hint;
    @ViewInject(R.id.rl_parent)
    private RelativeLayout rl_parent;
    @ViewInject(R.id.rl_root)
    private RelativeLayout rl_root;
    @ViewInject(R.id.chat_bottom_rl)
    private RelativeLayout chat_bottom_rl;
    /**
     * Chat partner; user.jid must be non-null because the chat-header URI, the table names, the
     * thread ids and the recording name are all derived from it, and the object is replaced on a
     * new intent, on resume and on a roster change.
     */
    public User user;

    /**
     * SCREEN_DIM wake lock held only during a recording; each release path (timeout, release,
     * cancel, start failure, onDestroy) checks isHeld first, so an unheld lock is not released.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Backing list shared with ChatAdapter; the same object is kept across init calls, and after
     * paging or event inserts it is reordered with CommonUtils.sortSendTimeMsg, so positions
     * passed to setSelection refer to the sorted order.
     */
    private List<com.rallano.bean.Message> msgList;//消息
    /**
     * Camera output file returned by PhotoUtils.intentCapture once the camera permission is
     * granted; onActivityResult drops a camera result while this is still null.
     */
    private File capturePhotoPath;
    private ChatAdapter chatAdapter;

    /**
     * Registered in onCreate, swapped in onNewIntent and unregistered in onDestroy; its URI
     * depends on user.jid, so it has to be re-registered whenever the partner changes.
     */
    private ContentObserver chatHeaderObserver;
    /**
     * List position to scroll to after loading, read from the "index" extra in onCreate; -1 means
     * no anchor, and init and refresh set it back to -1 after using it so the jump happens only
     * once.
     */
    private int mIndex = -1;
    /**
     * 录音动画图片
     */
    private Drawable[] micImages;
    /**
     * Built with micImageHandler, so every what code the recorder sends becomes an index into
     * micImages; the same handler also queues touch handling and upload error toasts, and its
     * pending work is cleared on each ACTION_UP.
     */
    private VoiceRecorder voiceRecorder;
    @ViewInject(R.id.recording_container)
    private RelativeLayout recording_container;
    /**
     * Selected message and its display name for the context menu; both need to be set before the
     * menu opens, and with mMessageSelected null the menu stays empty and item selection returns
     * false.
     */
    public String mUserNameForMessageSelected;
    public com.rallano.bean.Message mMessageSelected;

    /**
     * 录音开始计时器
     */
    private CountDownTimer mVoiceTimer;

    /**
     * 更换图标处理
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the frame directly, so it must lie in 0..13 for the 14 drawables
            // loaded in onCreate, or an ArrayIndexOutOfBoundsException is thrown; the handler is
            // created with the activity on the main thread, so it may touch views.
            mic_image.setImageDrawable(micImages[msg.what]);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current, which onResume and the RosterChangeEvent branch read
        // as their fallback partner; mIndex is not read again here, so a reused screen normally
        // opens at the newest page.
        setIntent(intent);
        user = intent.getParcelableExtra("user");
        //ChatActivity已经初始化，在跳转到该Activity时会执行onNewIntent，否则执行onCreate
        //因此需要清空和更新chatHeader的监听
        getContentResolver().unregisterContentObserver(chatHeaderObserver);
        // The new URI uses the new partner's jid part before "@", so this must follow the
        // assignment of user above.
        getContentResolver().registerContentObserver(Uri.parse("content://ebnew/chatheader/" + user.jid.split("@")[0]), false, chatHeaderObserver);
        // init empties msgList, resets the paging counters, reloads the first page for the new
        // partner and installs a new adapter.
        init();
        super.onNewIntent(intent);
    }

    /**
     * Called on the main thread by EventBus for each BaseEvent posted after registration in
     * onCreate; the subtype is chosen through an instanceof chain, so one event runs at most one
     * branch.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof NewMessageEvent) {
            NewMessageEvent newMessageEvent = (NewMessageEvent) event;
            // Accepted when the event id equals either the partner's bare jid or the current
            // user's bare jid, so an event keyed by either side of the conversation passes this
            // first test before the finer check below.
            if (newMessageEvent.id.equals(CommonUtils.jidRemoveAt(user.jid)) || newMessageEvent.id.equals(CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid()))) {

                // The unread counter is cleared again because the conversation is on screen when
                // the message arrives.
                Message mess = Message.obtain();
                mess.what = XmppCallback.CHILD_THREAD;
                mess.obj = new CommonCallBack() {
                    @Override
                    public void callBack() {
                        //未读计数器清零
                        CommonDBUtils.clearUnReadCount(user.jid, 0);
                    }
                };
                ThreadUtils.checkThreadAndSendMsg(mess);
                // Uses the message carried by the event if any; otherwise it falls back to the
                // newest row of the partner's table, which can be null when the table is empty,
                // and then nothing changes.
                com.rallano.bean.Message msg = null;
                if (newMessageEvent.msg != null) {
                    msg = newMessageEvent.msg;
                } else {
                    String msgTableName = CommonDBUtils.getMsgTableName(user.jid);
                    msg = CommonDBUtils.MessageDB.findLastMessage(msgTableName);
                }
                if (msg != null) {
                    //判断该消息是否是当前聊天窗口的消息
                    String jidTemp = user.jid.split("@")[0];
                    if (msg.toUser.contains(jidTemp)
                            || msg.fromUser.contains(jidTemp)) {
                        // Searches backwards by id while msgSelected follows i, ending at the
                        // match or at -1; with size 5 and a match at index 3 it goes 4, then 3 and
                        // breaks, and with no match it goes 4, 3, 2, 1, 0, -1 so the message is
                        // appended.
                        int size = msgList.size();
                        int msgSelected = size - 1;
                        //判断当前聊天记录中是否已有该条消息，如果已存在则进行更新，不存在则进行添加
                        //从最后向前扫描列表（聊天记录比较多时效率会比较低下）
                        for (int i = size - 1; i > -1; i--) {
                            if (msgList.get(i).id == msg.id) {
                                break;
                            } else {
                                msgSelected--;
                            }
                        }
                        if (msgSelected >= 0) {
                            msgList.set(msgSelected, msg);
                        } else {
                            // A message new to the list is counted in mOffset so later history
                            // queries skip it; with 2 pages loaded and one such message the next
                            // query starts at 2*20+1 = 41, while an update of an existing id
                            // leaves the counter alone.
                            mOffset++;
                            msgList.add(msg);
                        }
                        CommonUtils.sortSendTimeMsg(msgList);
                        chatAdapter.notifyDataSetChanged();
                        // Scrolls to the bottom only when the message username contains the
                        // current user's bare jid; other messages are merged without moving the
                        // list.
                        if (msg.username.contains(CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid()))) {
                            chat_lv.setSelection(msgList.size() - 1);//跳转到最后
                        }
                    }
                }
            }
        } else if (event instanceof RemoveMessageEvent) {
            // Compared with the full user.jid, unlike the bare ids used above; on a match the
            // offset is reset, the list emptied and refresh loads a page again using the current
            // mCurrentPage.
            RemoveMessageEvent removeMessageEvent = (RemoveMessageEvent) event;
            String jid = removeMessageEvent.userJid;
            if (jid.equals(user.jid)) {
                mOffset = 0;
                msgList.clear();
                refresh();
            }
        } else if (event instanceof CloseActivityEvent) {
            //关闭自己和VcardActivity
            finish();
            // finish runs first; the helper then also closes any VcardActivity.
            CommonUtils.closeDesignationActivity(VcardActivity.class);
        } else if (event instanceof ContactChangeEvent) {
            ContactChangeEvent contactChangeEvent = (ContactChangeEvent) event;
            // Only action type 1 empties the shown list; nothing is queried and the paging
            // counters stay as they are.
            if (contactChangeEvent.getActionType() == 1) {
                //删除聊天记录
                msgList.clear();
                chatAdapter.notifyDataSetChanged();
            }
        } else if (event instanceof RosterChangeEvent) {
            // Re-reads the vcard for the same jid and falls back to the intent's partner when none
            // is found; a "both" subscription alone shows the settings icon.
            user = new User(user.jid).getVcardUser();
            if (user == null) {
                user = getIntent().getParcelableExtra("user");
            }
            if ("both".equals(user.subscription)) {//好友
                title_right_icon.setVisibility(View.VISIBLE);
            } else {
                title_right_icon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work so no event is missed; the matching unregister is the
        // first step of onDestroy.
        EventBus.getDefault().register(this);
        // Must run before init, which writes to title_text, chat_lv and chat_input.
        ViewUtils.inject(this);

        user = getIntent().getParcelableExtra("user");
        // Anchor position for init; a missing extra gives -1, and the newest page is loaded
        // instead.
        mIndex = getIntent().getIntExtra("index", -1);
        init();
        String souce = getIntent().getStringExtra("souce");
        if (!TextUtils.isEmpty(souce)){
            mSlipButton.setVisibility(View.VISIBLE);
            mSlipButton.setOnChangedListener(new SlipButton.OnChangedStateListener() {
                @Override
                public void success() {
                    EventBus.getDefault().post(new CloseActivityEvent());
                }
            });
        } else {
            mSlipButton.setVisibility(View.GONE);
        }
        //加载动画
        micImages = new Drawable[]{
                getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14),};

        // The recorder posts volume frames to micImageHandler, which indexes the 14-element
        // micImages array filled just above, so that array has to exist before any recording
        // starts.
        voiceRecorder = new VoiceRecorder(micImageHandler);
        chat_press.setOnTouchListener(new PressToSpeakListen());

        // Created here but not acquired; only the ACTION_DOWN path in PressToSpeakListen acquires
        // it.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        initPopWindow();
        // Returning true consumes every touch on the bottom bar, so those touches are not passed
        // on to the views beneath it.
        chat_bottom_rl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // ContentObserver(null) has no handler, so onChange may arrive off the main thread and the
        // adapter refresh is moved to the UI thread; only a redraw is triggered, the list contents
        // are not reloaded.
        chatHeaderObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // Registered after init with notifyForDescendants false, so only a change on this exact
        // URI reaches the observer.
        getContentResolver().registerContentObserver(Uri.parse("content://ebnew/chatheader/" + user.jid.split("@")[0]), false, chatHeaderObserver);

        // An empty click listener makes the recording overlay clickable, so taps on it are
        // consumed instead of reaching the views behind it.
        recording_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears isRecording so the bottom-bar clicks work again, and any
        // playing voice is stopped; exceptions while stopping are swallowed.
        isRecording = false;
        try {
            if (VoicePlayClickListener.currentPlayListener != null && VoicePlayClickListener.isPlaying) {
                VoicePlayClickListener.currentPlayListener.stopPlayVoice();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // EventBus is released first so no event touches the views during teardown; then the
        // countdown, the recorder and the wake lock are released in that order.
        EventBus.getDefault().unregister(this);
        if (mVoiceTimer != null) {
            mVoiceTimer.cancel();
        }
        if (voiceRecorder != null)
            voiceRecorder.discardRecording();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        isPlay = false;
        isRecording = false;
        try {
            if (VoicePlayClickListener.currentPlayListener != null && VoicePlayClickListener.isPlaying) {
                VoicePlayClickListener.currentPlayListener.stopPlayVoice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes the observer instance registered in onCreate or onNewIntent.
        getContentResolver().unregisterContentObserver(chatHeaderObserver);
        super.onDestroy();
    }

    /**
     * Created on the main thread with the activity; handleErrorOnSendMsg posts refresh through it
     * so the list changes run there.
     */
    public Handler mHandler = new Handler();//刷新消息
    /**
     * Cleared on ACTION_DOWN of press-to-speak and in onDestroy, and set again on each ACTION_UP.
     */
    public boolean isPlay = true;//是否可以播放
    public boolean isRecording = false;//是否正在录音
    /**
     * Becomes false the first time a history query returns nothing; scrolling to the top then
     * stops querying until init resets it.
     */
    private boolean mHaveMore = true;//是否还有更多历史聊天记录
    private int mCurrentPage = 0;// 当前页
    /**
     * Example: after 2 pages with 3 messages appended by events, the next history query uses limit
     * 20 and offset 2*20+3 = 43.
     */
    private int mOffset = 0;// 偏移量，使用本地分页查找方式，用于将在聊天窗口发送或接收的消息写入表
    /**
     * Used as the limit of every paged query and as the divisor in init's anchor branch.
     */
    private int mAmountPerPage = 20;// “每页数量”20

    private void init() {

        // The partner's unread counter is reset on each init, including the one run from
        // onNewIntent.
        Message mess = Message.obtain();
        mess.what = XmppCallback.CHILD_THREAD;
        mess.obj = new CommonCallBack() {

            @Override
            public void callBack() {
                //未读计数器清零
                CommonDBUtils.clearUnReadCount(user.jid, 0);
            }
        };
        ThreadUtils.checkThreadAndSendMsg(mess);
        title_text.setText(user.getUserNameShown());
        title_right_icon.setBackgroundResource(R.drawable.chat_icon_setting);
        // Same rule as in onResume and the RosterChangeEvent branch: the settings icon shows only
        // for a "both" subscription.
        if ("both".equals(user.subscription)) {//好友
            title_right_icon.setVisibility(View.VISIBLE);
        } else {
            title_right_icon.setVisibility(View.GONE);
        }
        // The list object is reused and emptied rather than replaced when init runs again.
        if (msgList == null) {
            msgList = new ArrayList<>();
        } else {
            msgList.clear();
        }
        // The three paging values are reset together so the first history query starts at offset
        // 0.
        mCurrentPage = 0;
        mOffset = 0;
        mHaveMore = true;
        // With an anchor, the one-argument query loads the conversation in one call so the anchor
        // position exists; mCurrentPage becomes size/20+1, for example 45 rows give 45/20+1 = 3,
        // so the next query starts at offset 60.
        if (mIndex > -1) {
            msgList.addAll(0, CommonDBUtils.getMessagesFindbyId(user.jid));
            mCurrentPage = (msgList.size() / mAmountPerPage) + 1;
        } else {
            // Without an anchor, page 0 is loaded (20 rows at offset 0), sorted by send time and
            // counted as one loaded page.
            msgList.addAll(0, CommonDBUtils.getMessagesFindbyId(user.jid, mAmountPerPage, mCurrentPage * mAmountPerPage));
            CommonUtils.sortSendTimeMsg(msgList);
            mCurrentPage++;
        }
        // A new adapter is set on every init, bound to the same msgList.
        chatAdapter = new ChatAdapter(msgList, this);
        chat_lv.setAdapter(chatAdapter);
        chat_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text hides the voice button and shows send; empty text swaps them
                // back, which also happens when the input is cleared after sending.
                if (s.toString().length() > 0) {
                    chat_voice.setVisibility(View.INVISIBLE);
                    chat_send.setVisibility(View.VISIBLE);
                } else {
                    chat_voice.setVisibility(View.VISIBLE);
                    chat_send.setVisibility(View.INVISIBLE);
                }

            }
        });
        // The anchor is used once and reset; without one the list opens at its last item.
        if (mIndex > -1) {
            chat_lv.setSelection(mIndex);
            mIndex = -1;
        } else {
            chat_lv.setSelection(msgList.size() - 1);//跳转到最后
        }
        // isFirstRow starts true and is updated by onScroll, so the list counts as at the top
        // before any scroll.
        chat_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * 是否滚动到了第一行
             */
            boolean isFirstRow = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当加载滚动到第一行、静止停止滚动和还有更多的时候，加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Older history is loaded only when scrolling stops at the top and no earlier
                    // query came back empty; adding mOffset skips the rows appended live.
                    if (isFirstRow && mHaveMore) {
                        ArrayList<com.rallano.bean.Message> listTemp = (ArrayList<com.rallano.bean.Message>) CommonDBUtils
                                .getMessagesFindbyId(user.jid, mAmountPerPage, mCurrentPage * mAmountPerPage + mOffset);
                        //判断是否获取到了新的消息
                        if (listTemp != null && listTemp.size() > 0) {
                            // Older rows are prepended, the whole list is re-sorted by send time
                            // and one more page is counted as loaded.
                            msgList.addAll(0, listTemp);
                            CommonUtils.sortSendTimeMsg(msgList);
                            mCurrentPage++;
                            chatAdapter.notifyDataSetChanged();
                        } else {
                            //如果没有消息，说明已到尽头
                            mHaveMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top counts as reached when the first visible item is 0 and the last visible
                // position is below the visible count; with 8 visible rows and last position 7, 7
                // < 8 holds, and an empty list never counts.
                if (view.getLastVisiblePosition() < visibleItemCount && firstVisibleItem == 0 && totalItemCount > 0) {
                    isFirstRow = true;
                } else {
                    isFirstRow = false;
                }
            }
        });
    }

    /**
     * 表情
     */
    private EmojiconsPopup popup;

    private void initPopWindow() {
        // The popup is anchored on rl_root and sized to the soft keyboard, which is why
        // emojiClicked chooses how to show it by the keyboard state.
        popup = new EmojiconsPopup(rl_root, this);

        popup.setSizeForSoftKeyboard();

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(chat_expression, R.drawable.chat_expression_icon);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Closing the keyboard also closes the emoji panel so it does not stay over the
                // input bar.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (chat_input == null || emojicon == null) {
                    return;
                }

                // A negative selection start means no cursor, so the emoji is appended; otherwise
                // the range is replaced, ordered with min and max for a backward selection, so a
                // selection from 5 back to 2 replaces characters 2 to 5, and a plain cursor at 3
                // inserts at 3.
                int start = chat_input.getSelectionStart();
                int end = chat_input.getSelectionEnd();
                if (start < 0) {
                    chat_input.append(emojicon.getEmoji());
                } else {
                    chat_input.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A DEL key event flagged as coming from the soft keyboard is dispatched to the
                // input, so deletion goes through the EditText's own key handling like a keyboard
                // backspace.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                chat_input.dispatchKeyEvent(event);
            }
        });

    }

    @OnItemClick(R.id.chat_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any row of the list hides the soft keyboard.
        new CommonUtils().hiddenKeyBoard(this);
    }

    /**
     * 刷新页面，主要是新增
     */
    public synchronized void refresh() {
        // Loads the next older page from the paged offset, prepends it and re-sorts; the method is
        // synchronized on the activity, and a set mIndex is used and reset here as in init.
        msgList.addAll(0, CommonDBUtils
                .getMessagesFindbyId(user.jid, mAmountPerPage, mCurrentPage * mAmountPerPage + mOffset));
        CommonUtils.sortSendTimeMsg(msgList);
        mCurrentPage++;
        chatAdapter.notifyDataSetChanged();
        if (mIndex > -1) {
            chat_lv.setSelection(mIndex); //跳转到锚点
            mIndex = -1;
        }
    }

    @Override
    protected void onResume() {
        // The vcard is reread before super.onResume so the title icon reflects the latest
        // subscription; the intent extra is the fallback when no vcard is found.
        user = new User(user.jid).getVcardUser();
        if (user == null) {
            user = getIntent().getParcelableExtra("user");
        }
        if ("both".equals(user.subscription)) {//好友
            title_right_icon.setVisibility(View.VISIBLE);
        } else {
            title_right_icon.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick({R.id.chat_add, R.id.chat_send, R.id.chat_keyboard, R.id.chat_voice, R.id.title_left_icon, R.id.title_right_icon, R.id.chat_expression, R.id.chat_press})
    public void onclick(View view) {
        // Every handled click, including back and settings in the title bar, is ignored while
        // isRecording is true.
        if (!isRecording) {
            switch (view.getId()) {
                // Voice mode clears and hides the text input, shows the press-to-speak button and
                // hides the soft keyboard.
                case R.id.chat_voice:
                    chat_voice.setVisibility(View.INVISIBLE);
                    chat_keyboard.setVisibility(View.VISIBLE);
                    chat_input.setText("");
                    chat_input.setVisibility(View.INVISIBLE);
                    chat_press.setVisibility(View.VISIBLE);
                    chat_add.setVisibility(View.VISIBLE);
                    chat_send.setVisibility(View.INVISIBLE);
                    ImmUtil.hideImm(this, view);
                    break;
                // Keyboard mode restores the focused text input and then toggles the emoji popup
                // through emojiClicked.
                case R.id.chat_keyboard:
                    chat_keyboard.setVisibility(View.INVISIBLE);
                    chat_voice.setVisibility(View.VISIBLE);

                    chat_input.setVisibility(View.VISIBLE);
                    chat_input.setFocusableInTouchMode(true);//获取焦点
                    chat_input.requestFocus();//请求焦点
                    chat_press.setVisibility(View.INVISIBLE);
                    chat_add.setVisibility(View.VISIBLE);
                    chat_send.setVisibility(View.INVISIBLE);
                    emojiClicked();
                    break;
                case R.id.chat_send:

                    // Whitespace-only text is rejected, but accepted text is sent with its
                    // original spacing.
                    if (TextUtils.isEmpty(chat_input.getText().toString().trim())) {
                        T.showShort(this, "不能输入空消息");
                    } else {
                        String msgstr = chat_input.getText().toString();
                        // The thread id joins the partner's bare jid and the current time in
                        // milliseconds with "_".
                        String threadId = CommonUtils.jidRemoveAt(user.jid) + "_" + System.currentTimeMillis();
                        com.rallano.bean.Message msg = new com.rallano.bean.Message(EbnewApplication.getInstance().getCurrUserJid(), EbnewApplication.getInstance()
                                .getCurrUserJid(), user.jid, 1, msgstr, String.valueOf(System
                                .currentTimeMillis()), 1, "chat", null, null, threadId, "0");
                        // sendMsg saves and sends through the thread helper, so the input is
                        // cleared at once without waiting for the result.
                        sendMsg(msg);
                        chat_input.setText("");
                    }
                    break;
                case R.id.chat_add:
                    // The ActionSheet theme is applied before the sheet is shown so the sheet
                    // picks it up.
                    setTheme(R.style.ActionSheetStyleIOS7);
                    showActionSheet();
                    break;
                // The input is shown and focused and press-to-speak hidden before the popup is
                // toggled.
                case R.id.chat_expression:
                    chat_keyboard.setVisibility(View.INVISIBLE);
                    chat_input.setFocusableInTouchMode(true);//获取焦点
                    chat_input.requestFocus();//请求焦点
                    chat_input.setVisibility(View.VISIBLE);
                    chat_press.setVisibility(View.INVISIBLE);
                    emojiClicked();
                    break;
                case R.id.title_left_icon:
                    onBackPressed();
                    break;
                case R.id.title_right_icon:
                    Intent settingIntent = new Intent(this, ChatSettingActivity.class);
                    // Passes the current partner, which may have been refreshed from the vcard.
                    settingIntent.putExtra("user", user);
                    this.startActivity(settingIntent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 将消息推到队列处理，用于文本消息
     *
     * @param msg
     */
    public void sendMsg(final com.rallano.bean.Message msg) {
        // The callback saves the message first, so the row exists even if sending is skipped, and
        // only then checks the network; offline the message is marked failed, otherwise it is sent
        // and the send timer is started with msgId and the recipient's table.
        Message obtain = Message.obtain();
        obtain.what = XmppCallback.CHILD_THREAD;
        obtain.obj = new CommonCallBack() {

            @Override
            public void callBack() {
                //先保存本地
                CommonDBUtils.saveMsg(msg);
                if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
                    T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
                    //处理消息发送发生错误的情况
                    handleErrorOnSendMsg(msg);
                } else {
                    //发送消息
                    SendRequsetUtils.sendChatMessage(user.jid, msg.body, msg.msgId);
                    //打开发消息超时定时器
                    CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), ChatActivity.this);
                }
            }
        };
        ThreadUtils.checkThreadAndSendMsg(obtain, true);
    }

    //点击表情
    private void emojiClicked() {
        // Works as a toggle: a showing popup is dismissed. With the keyboard up the panel is shown
        // at once; otherwise the input is focused, the popup is asked to show at the bottom
        // pending the keyboard and the keyboard is requested. Both opening paths switch the button
        // to the keyboard icon.
        if (!popup.isShowing()) {

            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(chat_expression, R.drawable.chat_expressionk_eyboard);
            } else {
                chat_input.setFocusableInTouchMode(true);
                chat_input.requestFocus();
                popup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(chat_input, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(chat_expression, R.drawable.chat_expressionk_eyboard);
            }
        } else {
            popup.dismiss();
        }

    }

    /**
     * 表情键盘图标切换
     *
     * @param iconToBeChanged
     * @param drawableResourceId
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * 获取的图片回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while handling the chosen image is caught and printed, and then no message
        // is sent.
        try {
            if (resultCode == RESULT_OK) {
                String fileNameTemp = "";
                switch (requestCode) {
                    // CAMERA_REQUEST_CODE is the camera result and PICK_REQUEST_CODE the gallery
                    // result. A camera result with no stored capture path is dropped.
                    case PhotoUtils.CAMERA_REQUEST_CODE:// 拍照
                        // Camera result: the file chosen when the capture started; without it the
                        // result is dropped.
                        if (capturePhotoPath != null) {
                            fileNameTemp = capturePhotoPath.getAbsolutePath();
                            break;
                        } else {
                            return;
                        }
                    case PhotoUtils.PICK_REQUEST_CODE:// 相册
                        String path = "";
                        // Album result: the path is resolved from the returned content Uri and
                        // stays empty when there is no data or Uri.
                        if (requestCode == PhotoUtils.PICK_REQUEST_CODE && data != null) {
                            Uri selectedImage = data.getData();
                            if (selectedImage != null) {
                                path = getPicPath(selectedImage);

                            }
                        }
                        fileNameTemp = path;
                        break;
                    default:
                        break;
                }
                String selectedFileName = fileNameTemp;
                //获取图片后缀
                String fileSuffix = MyFileMessageUtils.getFileSuffix(selectedFileName);
                File selectedFile = new File(selectedFileName);
                Time time = new Time();
                time.setToNow();
                // Every copy is named with the first 15 characters of Time.toString(), its
                // yyyyMMddTHHmmss part, followed by the file's MD5, so the same picture sent again
                // in a later second gets a new name.
                String md5 = time.toString().substring(0, 15) + Misc.getFileMd5(selectedFile);
                String originalFilePath = EbnewFilePathUtils.get().getImageOriginCachePath() + md5 + fileSuffix;// 源图路径
                String thumbNailFilePath = EbnewFilePathUtils.get().getThumbnailCachePath_Medium() + md5 + fileSuffix;// 缩略图
                // The source is copied into the origin cache first; the bitmap below is decoded
                // from that copy, not from the chosen path.
                FileUtils.copyFile(selectedFileName, EbnewFilePathUtils.get().getImageOriginCachePath() + md5 + fileSuffix);
                // Three more files come from the decoded bitmap: a full image in the image cache
                // and medium and small thumbnails; each thumbnail is recycled once saved, and the
                // original only after both thumbnails are built from it.
                Bitmap bitmapOrg = MyFileMessageUtils.getBitmap(this, originalFilePath);
                String imagePath = EbnewFilePathUtils.get().getImageCachePath() + md5 + fileSuffix;
                MyFileMessageUtils.saveImage(bitmapOrg, imagePath);

                Bitmap bitmapMedium = MyFileMessageUtils.getThumbnail_Medium_Magnify(bitmapOrg);
                MyFileMessageUtils.saveImage(bitmapMedium, thumbNailFilePath);
                bitmapMedium.recycle();
                Bitmap bitmapSmall = MyFileMessageUtils.getThumbnail_Small_Magnify(bitmapOrg);
                String thumbNailFilePathSmall = EbnewFilePathUtils.get().getThumbnailCachePath_Small() + md5 + fileSuffix;
                MyFileMessageUtils.saveImage(bitmapSmall, thumbNailFilePathSmall);
                bitmapSmall.recycle();
                bitmapOrg.recycle();
                // The body ends with the same md5 and suffix, and deletion and favorites later
                // rebuild the local cache paths from that last path segment through
                // getShortFileName.
                String msgstr = "http://image-bucket.example/" + md5 + fileSuffix;
                String threadId = CommonUtils.jidRemoveAt(user.jid) + "_" + System.currentTimeMillis();
                com.rallano.bean.Message msg = new com.rallano.bean.Message(EbnewApplication.getInstance().getCurrUserJid(), EbnewApplication.getInstance()
                        .getCurrUserJid(), user.jid, 1, msgstr, String.valueOf(System
                        .currentTimeMillis()), 1, "chat", null, null, threadId, "0");
                // Content type "2" marks an image; the context menu and the delete code test the
                // same string.
                msg.contenttype = "2";
                sendImageMessage(msg);
            } else {
                L.e("RegisteredActivity->onActivityResult->resultCode != RESULT_OK或data == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到选择好的图片路径
     *
     * @param selectedImage
     * @return
     */
    private String getPicPath(Uri selectedImage) {
        // The DATA column holds the file path; the cursor is closed in finally, and a missing
        // column throws up to the try block in onActivityResult.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        String notFoundText = "找不到图片";
        String string;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                string = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
            // A null path, or the literal text "null", shows a centered not-found toast, but that
            // value is still returned.
            if (string == null || string.equals("null")) {
                Toast toast = Toast.makeText(this, notFoundText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            // Without a cursor the Uri path is used as a file path, and its absolute path is
            // returned even when the file is missing.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, notFoundText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            string = file.getAbsolutePath();
        }
        return string;
    }

    /**
     * 将消息推到队列处理，用于语音消息
     *
     * @param msg
     */
    public void sendVoiceMessage(final com.rallano.bean.Message msg) {

        // Saving is queued through the thread helper, but unlike sendMsg the network check and the
        // upload start run on the caller's thread.
        Message oMessage = Message.obtain();
        oMessage.what = XmppCallback.CHILD_THREAD;
        oMessage.obj = new CommonCallBack() {

            @Override
            public void callBack() {
                CommonDBUtils.saveMsg(msg);
            }
        };
        ThreadUtils.checkThreadAndSendMsg(oMessage, true);
        if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
            T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
            //处理消息发送发生错误的情况
            handleErrorOnSendMsg(msg);
        } else {
            //从消息体地址中取出文件名（md5）上传
            String[] path = msg.body.split("/");
            // The md5 is recovered from the body's last path segment, cut at its first dot: a body
            // ending in "abc.amr" gives "abc", which UploadYunThread turns back into abc.amr in
            // the voice cache.
            int size = path.length;
            String md5 = path[size - 1].split("[.]")[0];
            // user.jid is the recipient used for the chat message once the upload succeeds.
            UploadYunThread uploadYunThread = new UploadYunThread(md5, user.jid, msg);
            uploadYunThread.start();
        }
    }

    /**
     * 将消息推到队列处理，用于图片消息
     *
     * @param msg
     */
    public void sendImageMessage(final com.rallano.bean.Message msg) {
        // Same save-then-check flow as sendVoiceMessage; the upload thread then calls onSuccess or
        // onError.
        Message oMessage = Message.obtain();
        oMessage.what = XmppCallback.CHILD_THREAD;
        oMessage.obj = new CommonCallBack() {

            @Override
            public void callBack() {
                CommonDBUtils.saveMsg(msg);
            }
        };
        ThreadUtils.checkThreadAndSendMsg(oMessage, true);
        if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
            T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
            //处理消息发送发生错误的情况
            handleErrorOnSendMsg(msg);
        } else {
            MyFileMessageUtils.UploadFileMessage thread = new MyFileMessageUtils.UploadFileMessage(msg, new MyFileMessageUtils.IUpYunTheadCallback() {

                // On success the send timer starts before the typed message goes to msg.toUser
                // with its content type and duration.
                @Override
                public void onSuccess() {
                    //打开发消息超时定时器
                    CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), ChatActivity.this);
                    SendRequsetUtils.sendChatMessageWithType(msg.toUser, msg.body, msg.msgId, msg.contenttype, msg.duration);
                }

                @Override
                public void onError() {
                    // An upload error is handled the same way as being offline.
                    handleErrorOnSendMsg(msg);
                }
            });
            thread.start();
        }
    }

    /**
     * 处理因网络中断或上传云存储发生错误而导致的发送消息的异常事件
     *
     * @param msg
     */
    private void handleErrorOnSendMsg(final com.rallano.bean.Message msg) {
        // Status 4 is one of the two values, with 1, for which onCreateContextMenu gives the
        // sender's own message no menu; the row is rewritten in the recipient's table inside the
        // callback, and refresh is then posted through mHandler.
        Message mess = Message.obtain();
        mess.what = XmppCallback.CHILD_THREAD;
        mess.obj = new CommonCallBack() {

            @Override
            public void callBack() {
                msg.status = 4;
                String msgTableName = CommonDBUtils.getMsgTableName(msg.toUser);
                CommonDBUtils.MessageDB.saveMessage(msgTableName, msg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        ThreadUtils.checkThreadAndSendMsg(mess);
    }

    public void showActionSheet() {
        // The order of the two other buttons sets the indexes read in onOtherButtonClick: 0 for
        // the camera, 1 for the album.
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册").setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        //拍照
        if (index == 0) {
            // Index 0 asks for the camera permission and starts the capture only when it is
            // granted, keeping the output file for onActivityResult; any other index opens the
            // album picker without a permission request.
            requestPermission(new String[]{Manifest.permission.CAMERA}, new PermissionHandler() {
                @Override
                public void onGranted() {
                    capturePhotoPath = new PhotoUtils().intentCapture(ChatActivity.this);
                }
            });
        }
        //从相册里面选取
        else {
            PhotoUtils.getPickPhoto(this);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        // isCancle is not read; every dismissal just closes the sheet.
        actionSheet.dismiss();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A menu is built only for a selected message that is not the sender's own with status 1
        // or 4; types "0", "1" and "2" get different items whose ids 1 to 4 match the cases in
        // onContextItemSelected, and any other type gets none.
        if (mMessageSelected != null) {
            boolean isMsgResendOrSending = mMessageSelected.isSender()
                    && (mMessageSelected.status == 1
                    || mMessageSelected.status == 4);
            if (!isMsgResendOrSending) {
                //加载菜单
                String msgType = mMessageSelected.contenttype;
                if (msgType.equals("0")) {

                    menu.add(0, 1, 0, "复制");
                    menu.add(0, 2, 0, "删除");
                    menu.add(0, 3, 0, "转发");
                    menu.add(0, 4, 0, "收藏 ");
                }
                if (msgType.equals("1")) {
                    menu.add(0, 2, 0, "删除");
                    menu.add(0, 4, 0, "收藏 ");
                }
                if (msgType.equals("2")) {
                    menu.add(0, 2, 0, "删除");
                    menu.add(0, 3, 0, "转发");
                    menu.add(0, 4, 0, "收藏 ");
                }
                // The superclass is called only when the checks above let items be added.
                super.onCreateContextMenu(menu, v, menuInfo);
            }
        }
    }

    /**
     * 上传语音文件的线程
     */
    class UploadYunThread extends Thread {
        /**
         * Body, id and content type are copied when the thread is built; msg itself is kept for
         * the recipient, the duration and marking a failure.
         */
        private String fileMd5;
        private String userName;
        private String msgBody;
        private String msgId;
        private String msgType;
        private com.rallano.bean.Message msg;

        public UploadYunThread(String fileMd5, String userName, com.rallano.bean.Message msg) {
            this.fileMd5 = fileMd5;
            this.userName = userName;
            this.msgBody = msg.body;
            this.msgId = msg.msgId;
            this.msgType = msg.contenttype;
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                // Local and remote names both use the md5 from the body plus ".amr", the name
                // PressToSpeakListen gave the moved recording.
                String localName = EbnewFilePathUtils.get().getVoiceCachePath() + fileMd5 + ".amr";
                String remoteName = fileMd5 + ".amr";
                // The send timer starts and the chat message is sent only if the upload returns
                // without throwing. On failure, the message is marked failed and a toast is posted
                // to the main thread through micImageHandler.
                UpYunVoiceUtils.upload(localName, remoteName);
                //打开发消息超时定时器
                CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), ChatActivity.this);
                SendRequsetUtils.sendChatMessageWithType(userName, msgBody, msgId, msgType, msg.duration);

            } catch (Exception e) {
                e.printStackTrace();
                // The failure is recorded first, then a toast that includes the exception text is
                // queued for the main thread.
                handleErrorOnSendMsg(msg);
                micImageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        T.showLong(EbnewApplication.getInstance(), "上传录音文件时，云存储发生异常，异常信息如下：" + e.toString());
                    }
                });
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mMessageSelected == null) {
            return false;
        }
        final int itemId = item.getItemId();
        switch (itemId) {
            case 1:    //复制
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the raw body; the copy item is offered only for type "0".
                ClipData clip = ClipData.newPlainText("simple text", mMessageSelected.body);
                clipboard.setPrimaryClip(clip);
                break;
            case 2:    //删除
                // Playback is stopped first when the message being deleted is the one currently
                // playing, matched by id.
                if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.lastMessage.id == mMessageSelected.id) {
                    VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                }
                // The row is deleted from the peer's table, the recipient for a sent message and
                // the sender for a received one; a message that is neither returns early and
                // leaves both list and files untouched.
                if (mMessageSelected.isSender()) {
                    CommonDBUtils.deleteMessage(mMessageSelected.toUser, mMessageSelected.id);
                } else if (mMessageSelected.isReceiver()) {
                    CommonDBUtils.deleteMessage(mMessageSelected.fromUser, mMessageSelected.id);
                } else {
                    //既不是发送方也不是接受方，不删除
                    return super.onContextItemSelected(item);
                }
                int index = msgList.indexOf(mMessageSelected);
                //如果删除的是最新一条记录，需要对会话进行更新
                int size = msgList.size();
                // Only deleting the last shown message changes the conversation entry: the old
                // entry is removed and rebuilt from the nearest earlier sent or received message.
                if (index == size - 1 && index > -1) {
                    String idTemp;
                    if (mMessageSelected.isSender()) {
                        idTemp = mMessageSelected.toUser;
                    } else if (mMessageSelected.isReceiver()) {
                        idTemp = CommonUtils.jidRemoveResource(mMessageSelected.fromUser);
                    } else {
                        idTemp = mMessageSelected.username;
                    }
                    CommonDBUtils.deleteConversationById(idTemp);
                    // Example: with [received, system, deleted] and index 2, the system message at
                    // 1 is skipped and index 0 is used; if no such message exists, deleteAll
                    // clears this message's table.
                    int indexNeed = -1;
                    //查找前一条收发消息，跳过系统消息
                    for (int i = index - 1; i >= 0; i--) {
                        com.rallano.bean.Message msgTemp = msgList.get(i);
                        if (msgTemp.isReceiver() || msgTemp.isSender()) {
                            indexNeed = i;
                            break;
                        }
                    }
                    if (indexNeed >= 0) {
                        com.rallano.bean.Message msg = msgList.get(indexNeed);
                        CommonDBUtils.addRecordToConversation(msg);
                    } else {
                        CommonDBUtils.deleteAll(com.rallano.bean.Message.class, mMessageSelected.getTableNameInDB());
                    }
                }

                // A voice deletion also removes the cached file named by the body's short name.
                if (mMessageSelected.contenttype.equals("1")) {// 删除语音
                    String fileName = MyFileMessageUtils.getShortFileName(mMessageSelected.body);
                    String filePath = EbnewFilePathUtils.get().getVoiceCachePath() + fileName;
                    // The cached voice file is removed right away.
                    new File(filePath).delete();
                }
                // An image deletion removes the four cached copies written when the image was
                // sent: origin, full, medium and small.
                if (mMessageSelected.contenttype.equals("2")) {// 删除图片
                    String fileName = MyFileMessageUtils.getShortFileName(mMessageSelected.body);
                    String originFilePath = EbnewFilePathUtils.get().getImageOriginCachePath() + fileName;
                    String cacheFilePath = EbnewFilePathUtils.get().getImageCachePath() + fileName;
                    String mediumFilePath = EbnewFilePathUtils.get().getThumbnailCachePath_Medium() + fileName;
                    String smallFilePath = EbnewFilePathUtils.get().getThumbnailCachePath_Small() + fileName;
                    File originFile = new File(originFilePath);
                    File cacheFile = new File(cacheFilePath);
                    File mediumFile = new File(mediumFilePath);
                    File smallFile = new File(smallFilePath);
                    originFile.delete();
                    cacheFile.delete();
                    mediumFile.delete();
                    smallFile.delete();
                }
                // The message leaves the shown list, removed by object, only after the database
                // and file work.
                msgList.remove(mMessageSelected);
                chatAdapter.notifyDataSetChanged();
                break;
            case 3:    //转发
                // Forwarding passes the table name and the row id so the next screen can load the
                // message itself.
                Intent intent = new Intent(this, InitiateConversationActivity.class);
                intent.putExtra("TableName", mMessageSelected.getTableNameInDB());
                intent.putExtra("MsgKey", mMessageSelected.id);
                startActivity(intent);
                break;
            case 4: {//收藏
                final Favorite favorite = new Favorite(mMessageSelected, mUserNameForMessageSelected);
                // Only received voice and image messages must have their cached file; sent
                // messages and texts are always saved.
                boolean isSourceFileExists = true;
                //语音和图片都要求源文件已经存在
                if (mMessageSelected.isReceiver()) {
                    if (mMessageSelected.contenttype.equals("1")) {// 语音
                        String sourcePath = EbnewFilePathUtils.get().getVoiceCachePath() + MyFileMessageUtils.getShortFileName(mMessageSelected.body);
                        File sourceFile = new File(sourcePath);
                        if (!sourceFile.exists()) {
                            isSourceFileExists = false;
                        }
                    }
                    if (mMessageSelected.contenttype.equals("2")) {// 图片
                        String sourcePath = EbnewFilePathUtils.get().getImageCachePath() + MyFileMessageUtils.getShortFileName(mMessageSelected.body);
                        File sourceFile = new File(sourcePath);
                        if (!sourceFile.exists()) {
                            isSourceFileExists = false;
                        }
                    }
                }
                // The favorite is saved only when the check passed; otherwise a failure notice is
                // shown instead.
                if (isSourceFileExists) {
                    favorite.save(mMessageSelected);
                    T.showLong(this, "收藏成功");
                } else {
                    T.showLong(this, "收藏失败。只有下载过的文件才可以收藏。");
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Handled items still return the superclass result.
        return super.onContextItemSelected(item);
    }

    /**
     * 按住说话
     */
    class PressToSpeakListen implements View.OnTouchListener {

        /**
         * Computed once when the listener is built in onCreate and passed to startRecording as the
         * recording's user name.
         */
        private String toChatUserName = user.jid.split("@")[0];
        /**
         * Set by the countdown's onFinish so the next ACTION_UP knows the recording is already
         * finished; that ACTION_UP resets it.
         */
        private boolean isTimeout = false;
        private int lastAction = -1;
        /**
         * Updated on every ACTION_MOVE in onTouch: true while the finger is above the button's top
         * edge, false when it comes back.
         */
        private boolean myCancelSend = false;

        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            // On release, all pending micImageHandler work, including queued frames, is dropped
            // before this release is itself queued below.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                micImageHandler.removeCallbacksAndMessages(null);//不处理没有消耗完的事务
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // y is relative to the button, so a negative value means the finger has slid above
                // it.
                if (event.getY() < 0) {

                    recording_hint.setText("松开手指，取消发送");
                    recording_hint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    myCancelSend = true;
                } else {
                    recording_hint.setText("手指上滑，取消发送");
                    recording_hint.setBackgroundColor(0);
                    myCancelSend = false;
                }
            } else {
                // Each non-move event is copied because the framework may reuse the original after
                // dispatch; the copy runs ahead of queued frame updates and is recycled after
                // handling.
                final MotionEvent eventCopy = MotionEvent.obtain(event);
                micImageHandler.postAtFrontOfQueue(new Runnable() {

                    @Override
                    public void run() {
                        handleTouch(v, eventCopy);
                        eventCopy.recycle();
                    }
                });

            }
            // The touch is always consumed so the button keeps receiving the rest of the gesture.
            return true;
        }

        /**
         * 处理touch事件
         *
         * @param v
         * @param event
         * @return
         */
        private boolean handleTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Playback is blocked and any playing voice stopped before recording; a second
                    // DOWN while recording is refused.
                    isPlay = false;
                    if (VoicePlayClickListener.currentPlayListener != null && VoicePlayClickListener.isPlaying)
                        VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    if (isRecording)
                        return false;
                    // 如果sd卡不支持，返回false
                    if (!CommonUtils.isExitsSdcard()) {
                        String noSdcardText = "发送语音需要sdcard支持";
                        Toast.makeText(ChatActivity.this, noSdcardText, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        // Flags, press state, wake lock and overlay are set before startRecording
                        // so the failure branch below has each of them to undo.
                        isRecording = true;
                        v.setPressed(true);
                        wakeLock.acquire();
                        recording_container.setVisibility(View.VISIBLE);
                        mic_image.setImageDrawable(micImages[0]);
                        recording_hint.setText("手指上滑，取消发送");
                        recording_hint.setBackgroundColor(0);
                        voiceRecorder.startRecording(null, toChatUserName,
                                getApplicationContext());

                        // A 60-second countdown with 1-second ticks caps the recording; only
                        // onFinish does any work.
                        mVoiceTimer = new CountDownTimer(60 * 1000, 1000) {

                            /**
                             * 每隔一个时间调用一次
                             */
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            /**
                             * 倒计时结束时调用
                             */
                            @Override
                            public void onFinish() {
                                // 标记已超时，松手时不再重复处理
                                isTimeout = true;

                                // At 60 seconds the overlay is hidden and the lock released as on
                                // a normal release, before the recording is discarded or sent.
                                v.setPressed(false);
                                recording_container.setVisibility(View.INVISIBLE);
                                if (wakeLock.isHeld())
                                    wakeLock.release();
                                // At timeout the cancel choice kept from the latest move is
                                // checked.
                                if (myCancelSend) {
                                    // 放弃发送语音
                                    voiceRecorder.discardRecording();
                                    isRecording = false;

                                } else {
                                    // 发送语音
                                    String fileName = "";
                                    try {
                                        // stopRecoding returns the recorded length; only a
                                        // positive length makes a message, with the length passed
                                        // as a string in its last constructor argument.
                                        int length = voiceRecorder.stopRecoding();
                                        // 录音长度大于0，发送语音
                                        if (length > 0) {
                                            fileName = voiceRecorder.getRecordName();
                                            File file = new File(fileName);
                                            String md5 = Misc.getFileMd5(file);
                                            File newFile = new File(EbnewFilePathUtils.get().getVoiceCachePath()
                                                    + md5 + ".amr");
                                            // The recording is renamed to its md5 in the voice
                                            // cache so the upload thread can find it from the body
                                            // alone: md5 abc gives abc.amr there and a body ending
                                            // in abc.amr.
                                            FileUtils.moveFile(file, newFile);

                                            String msgstr = "http://voice-bucket.example/" + md5 + ".amr";
                                            String threadId = CommonUtils.jidRemoveAt(user.jid) + "_" + System.currentTimeMillis();
                                            com.rallano.bean.Message msg = new com.rallano.bean.Message(EbnewApplication.getInstance()
                                                    .getCurrUserJid(), EbnewApplication.getInstance()
                                                    .getCurrUserJid(), user.jid, 1, msgstr, String
                                                    .valueOf(System.currentTimeMillis()), 1, "chat", null, null
                                                    , threadId, length + "");
                                            msg.contenttype = "1";
                                            sendVoiceMessage(msg);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any error while finishing the file shows a send-failed
                                        // toast, and the recording flag is still cleared
                                        // afterwards.
                                        Toast.makeText(ChatActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
                                    }
                                    // At timeout the recording flag is cleared on both
                                    // branches.
                                    isRecording = false;
                                }
                            }
                        };
                        mVoiceTimer.start();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recording_container.setVisibility(View.INVISIBLE);
                        Toast.makeText(ChatActivity.this, "录音失败，请重试！", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                case MotionEvent.ACTION_MOVE: {
                    // Same hint switch as in onTouch, but myCancelSend is not changed here.
                    if (event.getY() < 0) {
                        recording_hint.setText("松开手指，取消发送");
                        recording_hint.setBackgroundResource(R.drawable.recording_text_hint_bg);

                    } else {
                        recording_hint.setText("手指上滑，取消发送");
                        recording_hint.setBackgroundColor(0);

                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // Playback is allowed again on every release, before the other checks.
                    isPlay = true;
                    if (!CommonUtils.isExitsSdcard())
                        return false;

                    // With no countdown, no recording was ever started, so there is nothing to
                    // stop.
                    if (mVoiceTimer == null) {
                        return true;
                    }
                    mVoiceTimer.cancel();
                    // After a timeout onFinish has already sent or discarded the recording, so
                    // this release only resets the flag.
                    if (isTimeout) {
                        isTimeout = false;
                        return true;
                    }
                    recording_container.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // Cancels when released above the button or when the latest move asked to
                    // cancel.
                    if (event.getY() < 0 || myCancelSend) {
                        // 放弃（取消）发送语音
                        voiceRecorder.discardRecording();
                    } else {
                        // 发送语音
                        // 先判断录音时间是否太短
                        int length = 0;
                        String tooShortText = "录音时间太短";
                        String fileName = "";
                        try {
                            length = voiceRecorder.stopRecoding();
                            // 录音长度大于0，发送语音
                            if (length > 0) {
                                fileName = voiceRecorder.getRecordName();
                                File file = new File(fileName);
                                String md5 = Misc.getFileMd5(file);
                                File newFile = new File(EbnewFilePathUtils.get().getVoiceCachePath() + md5 + ".amr");
                                FileUtils.moveFile(file, newFile);
                                String msgstr = "http://voice-bucket.example/" + md5 + ".amr";
                                String threadId = CommonUtils.jidRemoveAt(user.jid) + "_" + System.currentTimeMillis();
                                com.rallano.bean.Message msg = new com.rallano.bean.Message(EbnewApplication.getInstance().getCurrUserJid(), EbnewApplication
                                        .getInstance().getCurrUserJid(), user.jid, 1, msgstr, String
                                        .valueOf(System.currentTimeMillis()), 1, "chat", null, null, threadId, length + "");
                                msg.contenttype = "1";
                                sendVoiceMessage(msg);
                            } else {
                                // 录音时间太短，未发送语音
                                if (voiceRecorder.recordingRights) {
                                    Toast.makeText(getApplicationContext(), tooShortText, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on both the send and the cancel path.
                    isRecording = false;
                    v.setPressed(false);
                    return true;
                // Any other action, such as a cancelled gesture, stops the timer, hides the
                // overlay and discards the recording.
                default:
                    // Same cleanup as the start-failure branch, plus resetting isTimeout so a
                    // later release is not treated as following a timeout.
                    if (mVoiceTimer != null)
                        mVoiceTimer.cancel();
                    isTimeout = false;
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    isRecording = false;
                    v.setPressed(false);
                    recording_container.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }

        }

    }

}
