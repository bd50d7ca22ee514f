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
import android.os.Looper;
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
import com.rallano.bean.GroupInfo;
import com.rallano.event.BaseEvent;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.event.SearchMemberHistoryEvent;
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
import java.util.HashMap;
import java.util.List;

/**
 * 群聊界面，启动时必须传入groupName（群的jid）
 */
@ContentView(R.layout.activity_chat)
public class GroupChatActivity extends AbsBaseActivity implements ActionSheet.ActionSheetListener {

    @ViewInject(R.id.title_text)
    private TextView title_text;
    @ViewInject(R.id.title_right_icon)
    private TextView title_right_icon;
    @ViewInject(R.id.chat_lv)
    private ListView chat_lv;
    @ViewInject(R.id.slipButton)
    private View mSlipButton;

    @ViewInject(R.id.chat_voice)
    private ImageView chat_voice;
    @ViewInject(R.id.chat_keyboard)
    private ImageView chat_keyboard;
    @ViewInject(R.id.chat_input)
    private EditText chat_input;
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
    @ViewInject(R.id.rl_root)
    private RelativeLayout rl_root;
    @ViewInject(R.id.chat_bottom_rl)
    private RelativeLayout chat_bottom_rl;
    public String groupName;//群的jid
    private String nickName;//群备注，群信息不在本地时用作标题
    public HashMap<String, String> mGroupUserMap;//群成员：jid（去掉@后缀）→ 群内昵称

    private PowerManager.WakeLock wakeLock;
    private List<com.rallano.bean.Message> msgList;//消息
    private File capturePhotoPath;
    private ChatAdapter chatAdapter;

    private ContentObserver chatHeaderObserver;
    private ContentObserver groupUserObserver;
    /**
     * -1 means no scroll anchor; see ChatActivity.mIndex.
     */
    private int mIndex = -1;
    /**
     * 录音动画图片
     */
    private Drawable[] micImages;
    private VoiceRecorder voiceRecorder;
    @ViewInject(R.id.recording_container)
    private RelativeLayout recording_container;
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
            mic_image.setImageDrawable(micImages[msg.what]);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        groupName = intent.getStringExtra("groupName");
        nickName = intent.getStringExtra("nickName");
        mIndex = intent.getIntExtra("index", -1);
        // The window may now show another group, so the loaded page state starts over.
        msgList.clear();
        mCurrentPage = 0;
        mOffset = 0;
        mHaveMore = true;
        init();
        super.onNewIntent(intent);
    }

    public void onEventMainThread(BaseEvent event) {
        if (event instanceof NewMessageEvent) {
            NewMessageEvent newMessageEvent = (NewMessageEvent) event;
            // Group messages carry the room as id; own messages and send timeouts carry the
            // current user.
            if (newMessageEvent.id.equals(CommonUtils.jidRemoveAt(groupName)) || newMessageEvent.id.equals(CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid()))) {

                Message mess = Message.obtain();
                mess.what = XmppCallback.CHILD_THREAD;
                mess.obj = new CommonCallBack() {
                    @Override
                    public void callBack() {
                        //未读计数器清零
                        CommonDBUtils.clearUnReadCount(groupName, 0);
                    }
                };
                ThreadUtils.checkThreadAndSendMsg(mess);
                com.rallano.bean.Message msg = null;
                if (newMessageEvent.msg != null) {
                    msg = newMessageEvent.msg;
                } else {
                    String msgTableName = CommonDBUtils.getMsgTableName(groupName);
                    msg = CommonDBUtils.MessageDB.findLastMessage(msgTableName);
                }
                if (msg != null) {
                    //判断该消息是否是当前聊天窗口的消息
                    String jidTemp = groupName.split("@")[0];
                    if (msg.toUser.contains(jidTemp)
                            || msg.fromUser.contains(jidTemp)) {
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
                            mOffset++;
                            msgList.add(msg);
                        }
                        CommonUtils.sortSendTimeMsg(msgList);
                        chatAdapter.notifyDataSetChanged();
                        if (msg.username.contains(CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid()))) {
                            chat_lv.setSelection(msgList.size() - 1);//跳转到最后
                        }
                    }
                }
            }
        } else if (event instanceof GroupListChangeEvent) {
            // 群名称可能已变更
            title_text.setText(getGroupShowName());
        } else if (event instanceof SearchMemberHistoryEvent || event instanceof RosterChangeEvent) {
            // 群成员或好友备注变化，刷新发送者名称
            refreshGroupUserMap();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);

        groupName = getIntent().getStringExtra("groupName");
        nickName = getIntent().getStringExtra("nickName");
        mIndex = getIntent().getIntExtra("index", -1);
        init();
        // 群聊没有滑动关闭按钮
        mSlipButton.setVisibility(View.GONE);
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

        voiceRecorder = new VoiceRecorder(micImageHandler);
        chat_press.setOnTouchListener(new PressToSpeakListen());

        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        initPopWindow();
        chat_bottom_rl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Member avatars are announced per member under chatheader/<member>, so the whole
        // chatheader tree is observed.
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
        getContentResolver().registerContentObserver(Uri.parse("content://ebnew/chatheader"), true, chatHeaderObserver);
        // 群成员变化：自己退群或被移出本群（本地群信息已删除）时关闭聊天界面，其它变化刷新成员昵称
        groupUserObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String urlPath = uri.getLastPathSegment();
                if (("myexit".equals(urlPath) || "killme".equals(urlPath)) && CommonDBUtils.getGroupInfo(groupName) == null) {
                    finish();
                } else {
                    refreshGroupUserMap();
                }
            }
        };
        getContentResolver().registerContentObserver(Uri.parse("content://ebnew/groupUserInfoChange"), true, groupUserObserver);

        recording_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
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
        getContentResolver().unregisterContentObserver(chatHeaderObserver);
        getContentResolver().unregisterContentObserver(groupUserObserver);
        super.onDestroy();
    }

    public Handler mHandler = new Handler();//刷新消息
    public boolean isPlay = true;//是否可以播放
    public boolean isRecording = false;//是否正在录音
    private boolean mHaveMore = true;//是否还有更多历史聊天记录
    private int mCurrentPage = 0;// 当前页
    private int mOffset = 0;// 偏移量，使用本地分页查找方式，用于将在聊天窗口发送或接收的消息写入表
    private int mAmountPerPage = 20;// “每页数量”20

    private void init() {

        Message mess = Message.obtain();
        mess.what = XmppCallback.CHILD_THREAD;
        mess.obj = new CommonCallBack() {

            @Override
            public void callBack() {
                //未读计数器清零
                CommonDBUtils.clearUnReadCount(groupName, 0);
            }
        };
        ThreadUtils.checkThreadAndSendMsg(mess);
        title_text.setText(getGroupShowName());
        title_right_icon.setBackgroundResource(R.drawable.chat_icon_setting);
        title_right_icon.setVisibility(View.VISIBLE);
        // ChatAdapter reads groupName and mGroupUserMap when it is built.
        mGroupUserMap = CommonDBUtils.getAllUserInSomeGroup(groupName);
        if (msgList == null) {
            msgList = new ArrayList<>();
        }
        if (mIndex > -1) {
            msgList.addAll(0, CommonDBUtils.getMessagesFindbyId(groupName));
            mCurrentPage = (msgList.size() / mAmountPerPage) + 1;
        } else {
            msgList.addAll(0, CommonDBUtils.getMessagesFindbyId(groupName, mAmountPerPage, mCurrentPage * mAmountPerPage));
            CommonUtils.sortSendTimeMsg(msgList);
            mCurrentPage++;
        }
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
                if (s.toString().length() > 0) {
                    chat_voice.setVisibility(View.INVISIBLE);
                    chat_send.setVisibility(View.VISIBLE);
                } else {
                    chat_voice.setVisibility(View.VISIBLE);
                    chat_send.setVisibility(View.INVISIBLE);
                }

            }
        });
        if (mIndex > -1) {
            chat_lv.setSelection(mIndex);
            mIndex = -1;
        } else {
            chat_lv.setSelection(msgList.size() - 1);//跳转到最后
        }
        chat_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * 是否滚动到了第一行
             */
            boolean isFirstRow = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当加载滚动到第一行、静止停止滚动和还有更多的时候，加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isFirstRow && mHaveMore) {
                        ArrayList<com.rallano.bean.Message> listTemp = (ArrayList<com.rallano.bean.Message>) CommonDBUtils
                                .getMessagesFindbyId(groupName, mAmountPerPage, mCurrentPage * mAmountPerPage + mOffset);
                        //判断是否获取到了新的消息
                        if (listTemp != null && listTemp.size() > 0) {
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
                if (view.getLastVisiblePosition() < visibleItemCount && firstVisibleItem == 0 && totalItemCount > 0) {
                    isFirstRow = true;
                } else {
                    isFirstRow = false;
                }
            }
        });
    }

    /**
     * 群名称：本地群信息优先，其次为传入的群备注，最后为群jid去掉@后缀
     */
    private String getGroupShowName() {
        GroupInfo groupInfo = CommonDBUtils.getGroupInfo(groupName);
        if (groupInfo != null) {
            return groupInfo.getShowNick();
        }
        return TextUtils.isEmpty(nickName) ? CommonUtils.jidRemoveAt(groupName) : nickName;
    }

    /**
     * 重新读取群成员昵称并刷新列表
     */
    private void refreshGroupUserMap() {
        mGroupUserMap = CommonDBUtils.getAllUserInSomeGroup(groupName);
        chatAdapter.refreshGroupUserMap();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * 表情
     */
    private EmojiconsPopup popup;

    private void initPopWindow() {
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
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                chat_input.dispatchKeyEvent(event);
            }
        });

    }

    @OnItemClick(R.id.chat_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new CommonUtils().hiddenKeyBoard(this);
    }

    /**
     * 刷新页面，主要是新增
     */
    public synchronized void refresh() {
        msgList.addAll(0, CommonDBUtils
                .getMessagesFindbyId(groupName, mAmountPerPage, mCurrentPage * mAmountPerPage + mOffset));
        CommonUtils.sortSendTimeMsg(msgList);
        mCurrentPage++;
        chatAdapter.notifyDataSetChanged();
        if (mIndex > -1) {
            chat_lv.setSelection(mIndex); //跳转到锚点
            mIndex = -1;
        }
    }

    @OnClick({R.id.chat_add, R.id.chat_send, R.id.chat_keyboard, R.id.chat_voice, R.id.title_left_icon, R.id.title_right_icon, R.id.chat_expression, R.id.chat_press})
    public void onclick(View view) {
        if (!isRecording) {
            switch (view.getId()) {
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

                    if (TextUtils.isEmpty(chat_input.getText().toString().trim())) {
                        T.showShort(this, "不能输入空消息");
                    } else {
                        String msgstr = chat_input.getText().toString();
                        sendMsg(newGroupMessage(msgstr, "0"));
                        chat_input.setText("");
                    }
                    break;
                case R.id.chat_add:
                    setTheme(R.style.ActionSheetStyleIOS7);
                    showActionSheet();
                    break;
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
                    Intent settingIntent = new Intent(this, GroupSettingActivity.class);
                    settingIntent.putExtra("groupName", groupName);
                    this.startActivity(settingIntent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 创建发往本群的消息，thread id为群jid去掉@后缀加当前毫秒数
     *
     * @param msgstr   消息体
     * @param duration 语音时长，其它消息为"0"
     */
    private com.rallano.bean.Message newGroupMessage(String msgstr, String duration) {
        String threadId = CommonUtils.jidRemoveAt(groupName) + "_" + System.currentTimeMillis();
        return new com.rallano.bean.Message(EbnewApplication.getInstance().getCurrUserJid(), EbnewApplication.getInstance()
                .getCurrUserJid(), groupName, 2, msgstr, String.valueOf(System
                .currentTimeMillis()), 1, "groupchat", null, null, threadId, duration);
    }

    /**
     * 将消息推到队列处理，用于文本消息
     *
     * @param msg
     */
    public void sendMsg(final com.rallano.bean.Message msg) {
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
                    //发送群消息
                    SendRequsetUtils.sendGroupChatMessageXI(msg.toUser, msg.body, msg.msgId);
                    //打开发消息超时定时器
                    CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), GroupChatActivity.this);
                }
            }
        };
        ThreadUtils.checkThreadAndSendMsg(obtain, true);
    }

    //点击表情
    private void emojiClicked() {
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
        try {
            if (resultCode == RESULT_OK) {
                String fileNameTemp = "";
                switch (requestCode) {
                    case PhotoUtils.CAMERA_REQUEST_CODE:// 拍照
                        if (capturePhotoPath != null) {
                            fileNameTemp = capturePhotoPath.getAbsolutePath();
                            break;
                        } else {
                            return;
                        }
                    case PhotoUtils.PICK_REQUEST_CODE:// 相册
                        String path = "";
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
                String md5 = time.toString().substring(0, 15) + Misc.getFileMd5(selectedFile);
                String originalFilePath = EbnewFilePathUtils.get().getImageOriginCachePath() + md5 + fileSuffix;// 源图路径
                String thumbNailFilePath = EbnewFilePathUtils.get().getThumbnailCachePath_Medium() + md5 + fileSuffix;// 缩略图
                FileUtils.copyFile(selectedFileName, EbnewFilePathUtils.get().getImageOriginCachePath() + md5 + fileSuffix);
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
                // Only the file name at the end of the body is used to find the cached and
                // uploaded file; the group bucket is chosen from msgType 2.
                String msgstr = "http://image-group-bucket.example/" + md5 + fileSuffix;
                com.rallano.bean.Message msg = newGroupMessage(msgstr, "0");
                msg.contenttype = "2";
                sendImageMessage(msg);
            } else {
                L.e("GroupChatActivity->onActivityResult->resultCode != RESULT_OK或data == null");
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
            if (string == null || string.equals("null")) {
                Toast toast = Toast.makeText(this, notFoundText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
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
            int size = path.length;
            String md5 = path[size - 1].split("[.]")[0];
            UploadYunThread uploadYunThread = new UploadYunThread(md5, groupName, msg);
            uploadYunThread.start();
        }
    }

    /**
     * 将消息推到队列处理，用于图片消息
     *
     * @param msg
     */
    public void sendImageMessage(final com.rallano.bean.Message msg) {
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
            // msgType 2 makes the upload use the group image bucket.
            MyFileMessageUtils.UploadFileMessage thread = new MyFileMessageUtils.UploadFileMessage(msg, new MyFileMessageUtils.IUpYunTheadCallback() {

                @Override
                public void onSuccess() {
                    //打开发消息超时定时器
                    CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), GroupChatActivity.this);
                    SendRequsetUtils.sendGroupChatMessageWithTypeXI(msg.toUser, msg.body, msg.msgId, msg.contenttype, msg.duration);
                }

                @Override
                public void onError() {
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
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册").setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        //拍照
        if (index == 0) {
            requestPermission(new String[]{Manifest.permission.CAMERA}, new PermissionHandler() {
                @Override
                public void onGranted() {
                    capturePhotoPath = new PhotoUtils().intentCapture(GroupChatActivity.this);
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
        actionSheet.dismiss();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mMessageSelected != null) {
            // Own messages still sending (1) or failed (4) get no menu.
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
                super.onCreateContextMenu(menu, v, menuInfo);
            }
        }
    }

    /**
     * 上传语音文件的线程（群语音空间）
     */
    class UploadYunThread extends Thread {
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
                String localName = EbnewFilePathUtils.get().getVoiceCachePath() + fileMd5 + ".amr";
                String remoteName = fileMd5 + ".amr";
                UpYunVoiceUtils.uploadGroupSpace(localName, remoteName);
                //打开发消息超时定时器
                CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), GroupChatActivity.this);
                SendRequsetUtils.sendGroupChatMessageWithTypeXI(userName, msgBody, msgId, msgType, msg.duration);

            } catch (final Exception e) {
                e.printStackTrace();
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
                ClipData clip = ClipData.newPlainText("simple text", mMessageSelected.body);
                clipboard.setPrimaryClip(clip);
                break;
            case 2:    //删除
                if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.lastMessage.id == mMessageSelected.id) {
                    VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                }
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

                if (mMessageSelected.contenttype.equals("1")) {// 删除语音
                    String fileName = MyFileMessageUtils.getShortFileName(mMessageSelected.body);
                    String filePath = EbnewFilePathUtils.get().getVoiceCachePath() + fileName;
                    new File(filePath).delete();
                }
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
                msgList.remove(mMessageSelected);
                chatAdapter.notifyDataSetChanged();
                break;
            case 3:    //转发
                Intent intent = new Intent(this, InitiateConversationActivity.class);
                intent.putExtra("TableName", mMessageSelected.getTableNameInDB());
                intent.putExtra("MsgKey", mMessageSelected.id);
                startActivity(intent);
                break;
            case 4: {//收藏
                final Favorite favorite = new Favorite(mMessageSelected, mUserNameForMessageSelected);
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
        return super.onContextItemSelected(item);
    }

    /**
     * 按住说话
     */
    class PressToSpeakListen implements View.OnTouchListener {

        private String toChatUserName = groupName.split("@")[0];
        private boolean isTimeout = false;
        private boolean myCancelSend = false;

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                micImageHandler.removeCallbacksAndMessages(null);//不处理没有消耗完的事务
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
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
                final MotionEvent eventCopy = MotionEvent.obtain(event);
                micImageHandler.postAtFrontOfQueue(new Runnable() {

                    @Override
                    public void run() {
                        handleTouch(v, eventCopy);
                        eventCopy.recycle();
                    }
                });

            }
            return true;
        }

        /**
         * 录音长度大于0时，把录音文件移到语音缓存并发送
         *
         * @param length 录音长度
         */
        private void sendRecordedVoice(int length) throws Exception {
            String fileName = voiceRecorder.getRecordName();
            File file = new File(fileName);
            String md5 = Misc.getFileMd5(file);
            File newFile = new File(EbnewFilePathUtils.get().getVoiceCachePath() + md5 + ".amr");
            FileUtils.moveFile(file, newFile);
            String msgstr = "http://voice-group-bucket.example/" + md5 + ".amr";
            com.rallano.bean.Message msg = newGroupMessage(msgstr, length + "");
            msg.contenttype = "1";
            sendVoiceMessage(msg);
        }

        /**
         * 处理touch事件
         *
         * @param v
         * @param event
         * @return
         */
        private boolean handleTouch(final View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPlay = false;
                    if (VoicePlayClickListener.currentPlayListener != null && VoicePlayClickListener.isPlaying)
                        VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    if (isRecording)
                        return false;
                    // 如果sd卡不支持，返回false
                    if (!CommonUtils.isExitsSdcard()) {
                        String noSdcardText = "发送语音需要sdcard支持";
                        Toast.makeText(GroupChatActivity.this, noSdcardText, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        isRecording = true;
                        v.setPressed(true);
                        wakeLock.acquire();
                        recording_container.setVisibility(View.VISIBLE);
                        mic_image.setImageDrawable(micImages[0]);
                        recording_hint.setText("手指上滑，取消发送");
                        recording_hint.setBackgroundColor(0);
                        voiceRecorder.startRecording(null, toChatUserName,
                                getApplicationContext());

                        // 最长录音60秒，到时自动发送或放弃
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

                                v.setPressed(false);
                                recording_container.setVisibility(View.INVISIBLE);
                                if (wakeLock.isHeld())
                                    wakeLock.release();
                                if (myCancelSend) {
                                    // 放弃发送语音
                                    voiceRecorder.discardRecording();

                                } else {
                                    // 发送语音
                                    try {
                                        int length = voiceRecorder.stopRecoding();
                                        // 录音长度大于0，发送语音
                                        if (length > 0) {
                                            sendRecordedVoice(length);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(GroupChatActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                isRecording = false;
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
                        Toast.makeText(GroupChatActivity.this, "录音失败，请重试！", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                case MotionEvent.ACTION_MOVE: {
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
                    isPlay = true;
                    if (!CommonUtils.isExitsSdcard())
                        return false;

                    if (mVoiceTimer == null) {
                        return true;
                    }
                    mVoiceTimer.cancel();
                    if (isTimeout) {
                        isTimeout = false;
                        return true;
                    }
                    recording_container.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (event.getY() < 0 || myCancelSend) {
                        // 放弃（取消）发送语音
                        voiceRecorder.discardRecording();
                    } else {
                        // 发送语音
                        // 先判断录音时间是否太短
                        String tooShortText = "录音时间太短";
                        try {
                            int length = voiceRecorder.stopRecoding();
                            // 录音长度大于0，发送语音
                            if (length > 0) {
                                sendRecordedVoice(length);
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
                    isRecording = false;
                    v.setPressed(false);
                    return true;
                default:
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
