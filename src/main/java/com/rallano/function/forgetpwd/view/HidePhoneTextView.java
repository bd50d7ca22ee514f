/*
 * A TextView that shows a string with its middle masked by asterisks, keeping a chosen number of
 * leading and trailing characters visible. setShowingPlace has to be called before setHideText,
 * because the counts are read only when the text is set.
 */
package com.rallano.function.forgetpwd.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class HidePhoneTextView extends TextView {

	private String realString;//原文
	private String showingString;//正在显示的字符
	private int showStartCount;
	private int showEndCount;

	public HidePhoneTextView(Context context) {
		super(context);

	}

	public HidePhoneTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public HidePhoneTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	/**
	 * 设置显示白名单
	 */
	public void setShowingPlace(int showStartCount, int showEndCount) {
		this.showStartCount = showStartCount;
		this.showEndCount = showEndCount;
	}

	public int getShowStartCount() {
		return showStartCount;
	}

	public int getShowEndCount() {
		return showEndCount;
	}

	/**
	 * 设置隐藏文字
	 */
	public void setHideText(CharSequence text) {
		// Null or empty text is ignored, and the previous text stays on screen.
		if (!TextUtils.isEmpty(text)) {
			realString = text.toString();
			// With both counts at zero nothing is masked.
			if (showStartCount == 0 && showEndCount == 0) {
				showingString = realString;
				setText(realString);
			} else {
				StringBuffer sb = new StringBuffer();
				// If the visible ends would cover the whole string, every character is masked; for
				// example, start 3 and end 4 on a 7-character string gives seven asterisks.
				if (realString.length() <= showStartCount + showEndCount) {
					for (int i = 0; i < realString.length(); i++) {
						sb.append("*");
					}
				} else {
					char[] charsarr = realString.toCharArray();
					// Example: with 11 characters, start 3 and end 4, endStar is 7, so indices 3
					// to 6 are masked and 12345678901 shows as 123****8901.
					int endStar = charsarr.length - showEndCount;
					for (int i = 0; i < charsarr.length; i++) {
						if (i >= showStartCount && i < endStar) {
							sb.append("*");
						} else {
							sb.append(charsarr[i]);
						}
					}
				}
				setText(sb.toString());
			}

		}

	}

}
