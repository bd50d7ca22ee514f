package com.rallano.otherutils;

import android.text.TextUtils;
import android.widget.Filter;

import com.rallano.base.AbsCommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 列表搜索过滤器。Function 给出每一项用来匹配的字符串，任一字符串包含输入内容即匹配（不区分大小写）。
 * 输入为空时，适配器重新使用原始列表本身。
 */
public class SearchFilter<T> extends Filter {

    public interface Function<T> {
        ArrayList<String> apply(T item);
    }

    private List<T> source;
    private Function<T> keysOf;
    private AbsCommonAdapter<T> adapter;

    public SearchFilter(List<T> source, Function<T> keysOf) {
        this.source = source;
        this.keysOf = keysOf;
    }

    public void setAdapter(AbsCommonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (TextUtils.isEmpty(constraint)) {
            results.values = source;
            results.count = source.size();
            return results;
        }
        String key = constraint.toString().toLowerCase(Locale.getDefault());
        List<T> matched = new ArrayList<T>();
        for (T item : source) {
            ArrayList<String> keys = keysOf.apply(item);
            if (keys == null) {
                continue;
            }
            for (String s : keys) {
                if (s != null && s.toLowerCase(Locale.getDefault()).contains(key)) {
                    matched.add(item);
                    break;
                }
            }
        }
        results.values = matched;
        results.count = matched.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (adapter != null) {
            adapter.setList((List<T>) results.values);
        }
    }
}
