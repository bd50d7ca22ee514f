package com.rallano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.OpportunitiesData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 商机搜索结果列表：标题，下面是标的物、商机种类、开标地点和开标时间
 */
public class OpportunitiesSeachResultAdapter extends
		AbsCommonAdapter<OpportunitiesData> {

	private Context context;

	public OpportunitiesSeachResultAdapter(List<OpportunitiesData> list,
			Context context) {
		super(list);

		this.context = context;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_opportunities_seachresult, null);
			ViewHolder viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		OpportunitiesData opportunitiesData = list.get(position);

		viewHolder.opportunities_seachresult_title
				.setText(opportunitiesData.title);
		viewHolder.opportunities_seachresult_industry
				.setText(opportunitiesData.normIndustryName);
		viewHolder.opportunities_seachresult_type
				.setText(opportunitiesData.infoClassName);
		viewHolder.opportunities_seachresult_zone
				.setText(opportunitiesData.zonename);
		viewHolder.opportunities_seachresult_time
				.setText(opportunitiesData.pubDate);

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.opportunities_seachresult_title)
		TextView opportunities_seachresult_title;
		// 标的物
		@ViewInject(R.id.opportunities_seachresult_industry)
		TextView opportunities_seachresult_industry;
		// 商机种类
		@ViewInject(R.id.opportunities_seachresult_type)
		TextView opportunities_seachresult_type;
		// 开标地点
		@ViewInject(R.id.opportunities_seachresult_zone)
		TextView opportunities_seachresult_zone;
		// 开标时间
		@ViewInject(R.id.opportunities_seachresult_time)
		TextView opportunities_seachresult_time;

	}

}
