package com.rallano.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入框的最大字符数，超出的部分不能输入
 */
public class EditTextInputFilterMaximum implements InputFilter {

    private int maxChars = Integer.MAX_VALUE;

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 替换掉的部分不计入
        int keep = maxChars - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        if (keep >= end - start) {
            // 全部保留
            return null;
        }
        int cut = start + keep;
        // 不把代理对（例如 emoji）从中间截断
        if (Character.isHighSurrogate(source.charAt(cut - 1))) {
            cut--;
            if (cut == start) {
                return "";
            }
        }
        return source.subSequence(start, cut);
    }
}
