/*
 * A pager adapter that hands a fixed list of page views to AbsBasePagerAdapter.
 */
package com.rallano.function.guide;

import android.view.View;

import com.rallano.base.AbsBasePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends AbsBasePagerAdapter {

	public GuidePagerAdapter(List<View> list) {
		super(list);
	}
}
