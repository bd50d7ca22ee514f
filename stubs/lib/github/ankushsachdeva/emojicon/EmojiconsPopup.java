// Stand-in for the emojicon library (github.ankushsachdeva, not on Maven Central): the emoji
// panel shown in place of the soft keyboard, at the bottom of rootView: an EmojiconGridView and a
// backspace key. Keyboard open/close is read from rootView's visible frame once
// setSizeForSoftKeyboard has been called.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Panel height until a keyboard has been measured. */
    private static final int DEFAULT_HEIGHT_DP = 250;
    /** A smaller loss of visible height (status bar, navigation bar) is no keyboard. */
    private static final int MIN_KEYBOARD_DP = 100;

    private final View rootView;
    private final EmojiconGridView gridView;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private boolean isOpened;
    private int keyBoardHeight;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;
        keyBoardHeight = (int) (DEFAULT_HEIGHT_DP * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFF2F2F2);

        gridView = new EmojiconGridView(context);
        content.addView(gridView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backspace.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        backspace.setPadding(pad * 2, pad, pad * 2, pad);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        content.addView(backspace, lp);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(keyBoardHeight);
    }

    /**
     * Watches rootView's layout: a visible frame shorter than the window by a keyboard's height
     * means the keyboard is open, and the panel takes that height.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDifference = rootView.getRootView().getHeight() - r.bottom;
                float density = rootView.getResources().getDisplayMetrics().density;
                if (heightDifference > MIN_KEYBOARD_DP * density) {
                    keyBoardHeight = heightDifference;
                    setHeight(keyBoardHeight);
                    if (isShowing()) {
                        update(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
                    }
                    if (!isOpened) {
                        isOpened = true;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                        }
                    }
                } else if (isOpened) {
                    isOpened = false;
                    if (onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    /** Shows the panel over the open keyboard, at its height. */
    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called while the keyboard is being asked for. The panel shows at once, at the last measured
     * keyboard height (or the default), and is resized when the keyboard reports its height.
     */
    public void showAtBottomPending() {
        showAtBottom();
    }
}
