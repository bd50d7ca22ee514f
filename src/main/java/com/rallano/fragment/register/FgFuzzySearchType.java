/*
 * Reads the search text and writes it, with a search type, into the host activity's shared
 * PipeFuzzySearch, then moves to the result screen through onNext. The search button accepts only
 * text that starts with "1" and is at least 11 characters long, and always sets type 1.
 * SearchTypeAdapter and MyOnItemClickListener describe a list-based path in which the row position
 * picks the type instead.
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.activity.FuzzySearchFgActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.input.PipeFuzzySearch;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.T;
import com.rallano.view.ClearEditText;
import com.rallano.view.TitleView;

import java.util.List;

/**
 * @FileName:com.rallano.fragment.register.FgFuzzySearchType.java
 * @ThisFileFunction:模糊搜索类型选择界面
 */
public class FgFuzzySearchType extends Fragment {
    private FragmentActivity mActivity;
    private View mParent;
    private TitleView mTitle;
    private ClearEditText etContent;
    /**
     * The same bean instance that the result fragment reads when it is shown, so fields written
     * here drive that search.
     */
    private PipeFuzzySearch mInput;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fuzzy_search_type, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        mActivity = getActivity();
        mInput = ((FuzzySearchFgActivity)mActivity).getInputBean();
        mTitle = (TitleView) mParent.findViewById(R.id.titleView);
        mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                ((FuzzySearchFgActivity) mActivity).onPrevious();
            }
        });
        etContent = (ClearEditText) mParent.findViewById(R.id.add_contacts_et);

        // Text passed in from outside the screen is prefilled, with the cursor placed at its end.
        String presetContent = ((FuzzySearchFgActivity) mActivity).getInputFromOutside();
        if(!TextUtils.isEmpty(presetContent)){
            etContent.setText(presetContent);
            etContent.setSelection(etContent.getText().length());
        }

        Button bt_search = (Button) mParent.findViewById(R.id.bt_search);
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonUtils().hiddenKeyBoard(getActivity());
                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    T.showInCenter(mActivity, "搜索内容不能为空", Toast.LENGTH_SHORT);
                } else {
                    // 手机号码以1开头 且 至少11位
                    if (content.startsWith("1") && content.length() >= 11) {
                        mInput.mSearchContent = content;
                        // Type 1 makes the result rows use the layout that shows phone and
                        // company.
                        mInput.mSearchType = 1;
                        ((FuzzySearchFgActivity) mActivity).onNext();
                    } else {
                        T.showInCenter(mActivity, "无法找到该用户，请检查手机号填写是否正确!", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * @FileName:com.rallano.fragment.register.FgFuzzySearchType.java
     * @ThisFileFunction:模糊搜索确定条件的adapter
     * @ThisFileDependency:Base：AbsCommonAdapter
     */
    class SearchTypeAdapter extends AbsCommonAdapter<Pair<Integer, String>> {
        private Context mContext;

        public SearchTypeAdapter(Context context, List<Pair<Integer, String>> list) {
            super(list);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each Pair holds a drawable resource id first and the row title second.
            int ivRes = list.get(position).first;
            String title = list.get(position).second;
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_fuzzy_search_type, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tvTitle.setText(title);
            // The icon is set on every bind, so a recycled row shows this position's type icon.
            viewHolder.ivType.setBackgroundResource(ivRes);
            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;
            public ImageView ivType;
        }
    }

    /**
     * @FileName:com.rallano.fragment.register.FgFuzzySearchType.java
     * @ThisFileFunction:具体条目内容的Activity跳转,并赋值
     * @ThisFileDependency:Activity、ListView
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String content = etContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                T.showInCenter(mActivity, "搜索内容不能为空", Toast.LENGTH_SHORT);
            } else {
                int type = 1;
                // Maps row position to search type: 0 gives 1, 1 gives 0 and 2 gives 2. Any other
                // position keeps the default of 1.
                switch (position) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 2;
                        break;
                }
                mInput.mSearchContent = content;
                mInput.mSearchType = type;
                ((FuzzySearchFgActivity) mActivity).onNext();
            }
        }
    }
}
