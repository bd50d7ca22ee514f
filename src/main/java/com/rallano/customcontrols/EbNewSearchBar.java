/*
 * A compound search bar: this LinearLayout inflates its own child layout, which holds a clearable
 * text field and a cancel label, and sends text changes and cancel taps to one SearchBarCallBack.
 * Every constructor runs init. init reads the styled attributes, inflates the layout, and only
 * then looks up the children, so the view fields are set by the time construction returns. Until
 * setTextWatcher is called, a cancel tap still clears the text and hides the keyboard but notifies
 * no one.
 */
package com.rallano.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.view.ClearEditText;

public class EbNewSearchBar extends LinearLayout {
    private LinearLayout searchBar;
    private ClearEditText input_et;
    private  TextView cancel_tv;
    private int viewBackground;
    private int screenWidthPixels;
    private SearchBarCallBack textWatcher;


    public EbNewSearchBar(Context context) {
        super(context);
        init(context, null);
    }

    public EbNewSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public EbNewSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Shared by all three constructors; attrs is null for the code-only constructor.
     */
    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidthPixels = dm.widthPixels;
        readAttrs(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this bar, so the findViewById
        // calls in initView can reach them; initView must run after this line.
        inflater.inflate(R.layout.title_search_bar, this, true);
        initView();
    }

    private void initView() {
        searchBar = (LinearLayout) findViewById(R.id.title_view);
        input_et = (ClearEditText) findViewById(R.id.input);
        cancel_tv = (TextView) findViewById(R.id.cancel);
        cancel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is cleared first, so a registered callback gets its text-change methods
                // with empty text before onCancelClick.
                input_et.setText("");
                closeInputMethod();
                // Null until setTextWatcher is called.
                if (textWatcher != null)
                    textWatcher.onCancelClick();
            }
        });

    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // first attribute of TitleView: the bar background color
                case 0:
                    viewBackground = a.getColor(attr, getResources().getColor(R.color.title_bar_layout_background_color));
                    break;
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this call.
        a.recycle();
    }

    /**
     * Each call adds another listener to the field. An earlier callback stays attached for text
     * changes, but only the newest one gets onCancelClick.
     */
    public void setTextWatcher(SearchBarCallBack textWatcher) {
        this.textWatcher = textWatcher;
        input_et.addTextChangedListener(textWatcher);
    }

    private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen=imm.isActive(); //isOpen若返回true，则表示输入法打开
        if(isOpen){
            imm.hideSoftInputFromWindow(input_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Redeclares the TextWatcher methods as abstract, so a subclass must implement all four of
     * them plus the cancel method.
     */
    public static abstract class SearchBarCallBack implements TextWatcher {
        public abstract void onCancelClick();

        public abstract void onTextChanged(CharSequence s, int start, int before, int count);

        public abstract void beforeTextChanged(CharSequence s, int start, int count, int after);

        public abstract void afterTextChanged(Editable s);
    }
}
