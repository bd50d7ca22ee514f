package com.rallano.customcontrols;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动断行的 TextView
 *
 * TextView 按单词断行，中英文、数字、标点混排时行尾常常参差不齐。这里在知道宽度后，
 * 按字符逐个量宽，一行放满就插入换行，每行都尽量放满。
 */
public class AutoSplitTextView extends TextView {

    // 调用者设置的原文，显示的是插入换行后的文字
    private CharSequence mRawText;
    // 自己插入换行时不要把结果当成原文
    private boolean isSplitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!isSplitting) {
            mRawText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec)
                    - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (availableWidth > 0 && mRawText != null && mRawText.length() > 0) {
                String splitText = autoSplitText(mRawText.toString(), availableWidth);
                if (!splitText.equals(getText().toString())) {
                    isSplitting = true;
                    setText(splitText);
                    isSplitting = false;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 原有的换行保留，每段按宽度再插入换行
     */
    private String autoSplitText(String rawText, float availableWidth) {
        Paint paint = getPaint();
        String[] paragraphs = rawText.replaceAll("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < paragraphs.length; p++) {
            String paragraph = paragraphs[p];
            if (p > 0) {
                sb.append("\n");
            }
            float lineWidth = 0;
            int i = 0;
            while (i < paragraph.length()) {
                // 按码点取，emoji 等两个 char 的字符不会被拆开
                int end = i + Character.charCount(paragraph.codePointAt(i));
                String c = paragraph.substring(i, end);
                float charWidth = paint.measureText(c);
                // 行首的字符即使超宽也放下，不留空行
                if (lineWidth > 0 && lineWidth + charWidth > availableWidth) {
                    sb.append("\n");
                    lineWidth = 0;
                }
                sb.append(c);
                lineWidth += charWidth;
                i = end;
            }
        }
        return sb.toString();
    }
}
