/*
 * Helps the search screen turn filter options into popups, request parameters and display values.
 * createPopUpWindow and prepareParams share one option-type scheme: 1 is sort, 2 is industry, 3 is
 * area, and 4 and 5 are grouped "other" filters. prepareParams reads the current SearchOption and
 * delegates each option to a private prepare method that turns its selected items into a string or
 * a map. getInfoTypeImg builds on getInfoTypeStr: an info-type code maps to a category label, and
 * the label maps to a drawable. Both lookup maps are filled lazily on first use and kept on the
 * instance.
 */
package com.rallano.function.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;

import com.rallano.R;
import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.function.search.popupwindow.AreaPopupWindow;
import com.rallano.function.search.popupwindow.IndustryPopupWindow;
import com.rallano.function.search.popupwindow.OtherPopupWindow;
import com.rallano.function.search.popupwindow.SortPopupWindow;
import com.rallano.httputils.UrlManager;
import com.rallano.presenter.SearchBizFilterPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFilterHelper {

    /**
     * Sent as a string with every request map from prepareParams, so each page holds ten results.
     */
    private static final String DEFAULT_PAGE_SIZE = "10";
    /**
     * Holds info-type code to category label, and is empty until the first getInfoTypeStr call.
     * Several codes share one label, for example "0108" and "0109" both map to "结果".
     */
    Map<String, String> infoClassMapping = new HashMap<>();
    /**
     * Holds category label to drawable id, filled on the first getInfoTypeImg call.
     */
    Map<String, Integer> infoImgMapping = new HashMap<>();

    /**
     * 创建PopupWindow
     */
    public PopupWindow createPopUpWindow(Context context, SearchOption.Option option, SearchBizFilterPresenter presenter) {
        // Stays null for any option type outside 1 to 5, so callers can get null back.
        PopupWindow popupWindow = null;
        switch (option.getOptionType()) {
            case 1:
                popupWindow = new SortPopupWindow(context, option, presenter);
                break;
            case 2:
                popupWindow = new IndustryPopupWindow(context, option, presenter);
                break;
            case 3:
                popupWindow = new AreaPopupWindow(context, option, presenter);
                break;
            case 4:
            case 5:
                popupWindow = new OtherPopupWindow(context, option, presenter);
                break;

        }
        return popupWindow;
    }

    public String getInfoTypeStr(String infoType) {
        // An empty map is taken to mean "not yet filled", and filling happens once per instance. A
        // code that is not listed, such as "0110", returns null.
        if (infoClassMapping.size() == 0) {
            initClassMapping();
        }
        return infoClassMapping.get(infoType);
    }

    /**
     * 信息类型编码到信息类别的映射
     */
    private void initClassMapping() {
        infoClassMapping.put("0105", "公告");
        infoClassMapping.put("0106", "变更");
        infoClassMapping.put("0107", "公示");
        infoClassMapping.put("0108", "结果");
        infoClassMapping.put("0109", "结果");

        infoClassMapping.put("2901", "公告");
        infoClassMapping.put("3001", "公告");
        infoClassMapping.put("3101", "公告");
        infoClassMapping.put("3201", "公告");
        infoClassMapping.put("3301", "公告");
        infoClassMapping.put("3401", "公告");
        infoClassMapping.put("3501", "公告");

        infoClassMapping.put("2902", "变更");
        infoClassMapping.put("3202", "变更");
        infoClassMapping.put("3302", "变更");
        infoClassMapping.put("3402", "变更");

        infoClassMapping.put("2903", "结果");
        infoClassMapping.put("3203", "结果");
        infoClassMapping.put("3303", "结果");
        infoClassMapping.put("3403", "结果");
        infoClassMapping.put("3503", "结果");
    }

    public int getInfoTypeImg(String infoType) {
        // Default icon, returned whenever the code has no category or the category has no icon.
        int image = R.drawable.ic_bid_info_announcement;
        if (infoImgMapping.size() == 0) {
            infoImgMapping.put("公告", R.drawable.ic_bid_info_announcement);
            infoImgMapping.put("变更", R.drawable.ic_bid_info_change);
            infoImgMapping.put("公示", R.drawable.ic_bid_info_publicity);
            infoImgMapping.put("结果", R.drawable.ic_bid_info_result);
        }
        // For example "3202" gives "变更" and then ic_bid_info_change. An unknown code gives a null
        // class, which logs an error and keeps the announcement icon.
        String infoClass = getInfoTypeStr(infoType);
        if (infoImgMapping.get(infoClass) == null) {
            Log.e("结果图标无法匹配infoImgMapping", infoType
                    + " infoClass-> " + infoClass);
        } else {
            image = infoImgMapping.get(infoClass);
        }
        return image;
    }

    /**
     * 检查group的选择状态
     */
    public boolean checkGroupSelectStatus(SearchOption.Option option) {
        // Scans every item in every group and stops at the first selected item that is not "全部".
        // An option where only "全部" is selected counts as having no active filter.
        List<SearchOption.Group> groups = option.getGroups();
        for (SearchOption.Group group : groups) {
            List<SearchOption.Item> items = group.getItems();

            for (int i = 0; i < items.size(); i++) {
                SearchOption.Item item = items.get(i);
                //是否全部
                if (!item.getItemDesc().equals("全部") && item.isSelect()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Map<String, String> prepareParams(String searchStr, int pageNum, SearchOption currSearchOption) {
        Map<String, String> params;
        params = new HashMap<>();
        // Leaves out searchValue for null or empty text, so the request then filters only by scope
        // and options.
        if (!TextUtils.isEmpty(searchStr)) {
            params.put("searchValue", searchStr);
        }
        // Scope is required. If it is null or empty, this throws and no parameter map is returned.
        if (TextUtils.isEmpty(currSearchOption.getScopeValue())) throw new RuntimeException("ScopeValue是null");
        params.put("scope", currSearchOption.getScopeValue());
        // Page numbers are sent as text, for example 3 becomes "3".
        params.put("pageNum", "" + pageNum);
        params.put("pageSize", DEFAULT_PAGE_SIZE);
        List<SearchOption.Option> options = currSearchOption.getOptions();
        for (SearchOption.Option option : options) {
            // Each type fills a fixed key. Empty results are skipped, so the key is absent rather
            // than blank. A later option of the same type overwrites the earlier value.
            switch (option.getOptionType()) {
                case 1:
                    String sort = prepareSort(option);
                    if (!TextUtils.isEmpty(sort))
                        params.put("sortType", sort);
                    break;
                case 2:
                    String industry = prepareIndustry(option);
                    if (!TextUtils.isEmpty(industry))
                        params.put("industry", industry);
                    break;
                case 3:
                    String area = prepareArea(option);
                    if (!TextUtils.isEmpty(area))
                        params.put("area", area);
                    break;
                case 4:
                case 5:
                    // prepareOther always returns a map, at worst empty. Its keys are merged
                    // directly into the request.
                    Map<String, String> stringStringMap = prepareOther(option);
                    if (stringStringMap.size() > 0)
                        params.putAll(stringStringMap);
                    break;

            }
        }
        return params;
    }

    private Map<String, String> prepareOther(SearchOption.Option option) {
        Map<String, String> params;
        params = new HashMap<>();
        // Each known group value becomes a parameter of the same name, and unknown group values
        // add nothing. If several items in one group are selected, the last selected one that is
        // not "全部" wins, because put overwrites. Selecting "全部" sends no key.
        List<SearchOption.Group> groups = option.getGroups();
        List<SearchOption.Item> items;
        for (SearchOption.Group group : groups) {
            items = group.getItems();
            switch (group.getGroupValue()) {
                case "bidModel":
                    for (SearchOption.Item item : items) {
                        if (item.isSelect()) {
                            //是否全部
                            if (!item.getItemDesc().equals("全部"))
                                params.put("bidModel", item.getItemValue());
                        }
                    }
                    break;
                case "infoType":
                    for (SearchOption.Item item : items) {
                        if (item.isSelect()) {
                            //是否全部
                            if (!item.getItemDesc().equals("全部"))
                                params.put("infoType", item.getItemValue());
                        }
                    }
                    break;
                case "fundSourceCodes":
                    for (SearchOption.Item item : items) {
                        if (item.isSelect()) {
                            //是否全部
                            if (!item.getItemDesc().equals("全部"))
                                params.put("fundSourceCodes", item.getItemValue());
                        }
                    }
                    break;
                case "publishedTime":
                    for (SearchOption.Item item : items) {
                        if (item.isSelect()) {
                            //是否全部
                            if (!item.getItemDesc().equals("全部"))
                                params.put("publishedTime", item.getItemValue());
                        }
                    }
                    break;
            }
        }
        return params;
    }

    /**
     * Works group by group. Multi-select groups add every selected value to a comma list. In a
     * single-select group, the first selected item is returned at once, which drops any values
     * collected so far and any later groups. With nothing selected the result is null.
     */
    private String prepareArea(SearchOption.Option option) {
        List<SearchOption.Group> groups = option.getGroups();
        List<SearchOption.Item> items;
        StringBuilder stringBuilder = new StringBuilder();
        String areaValue = null;
        for (SearchOption.Group group : groups) {
            items = group.getItems();
            for (SearchOption.Item item : items) {
                //选项组是否多选
                if (group.isMultiSelect()) {
                    if (item.isSelect()) {
                        stringBuilder.append(item.getItemValue())
                                .append(",");
                    }
                } else {
                    if (item.isSelect()) {
                        areaValue = item.getItemValue();
                        return areaValue;
                    }
                }
            }
        }
        //选项组的多选时处理
        if (stringBuilder.length() > 0) {
            // Strips the trailing comma, for example "11,12," becomes "11,12".
            areaValue = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
        }
        return areaValue;
    }

    /**
     * Unlike area, industry items sit directly on the option, and the option's own multi-select
     * flag decides the mode. Values are joined the same way, and the result is null when nothing
     * is selected.
     */
    private String prepareIndustry(SearchOption.Option option) {
        String industryValue = null;
        List<SearchOption.Item> items = option.getItems();
        StringBuilder stringBuilder = new StringBuilder();
        for (SearchOption.Item item : items) {
            if (option.isMultiSelect()) {
                if (item.isSelect()) {
                    stringBuilder.append(item.getItemValue())
                            .append(",");
                }
            } else {
                if (item.isSelect()) {
                    industryValue = item.getItemValue();
                    return industryValue;
                }
            }
        }
        if (stringBuilder.length() > 0) {
            industryValue = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
        }
        return industryValue;
    }

    /**
     * Follows the same rules as prepareIndustry. A single-select option returns the first selected
     * sort value, and a multi-select one returns a comma-joined list.
     */
    private String prepareSort(SearchOption.Option option) {
        String sortType = null;
        List<SearchOption.Item> items = option.getItems();
        StringBuilder stringBuilder = new StringBuilder();
        for (SearchOption.Item item : items) {
            if (option.isMultiSelect()) {
                if (item.isSelect()) {
                    stringBuilder.append(item.getItemValue())
                            .append(",");
                }
            } else {
                if (item.isSelect()) {
                    sortType = item.getItemValue();
                    return sortType;
                }
            }
        }
        if (stringBuilder.length() > 0) {
            sortType = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
        }
        return sortType;
    }


    /**
     * 为biz view拼接 url
     */
    public String appendUrl(BizInfo bizInfo) {
        // A null bizInfo, or one whose id is 0, gives an empty string instead of a URL.
        if(bizInfo==null) return "";
        return bizInfo.get_id() == 0 ? "" :
                UrlManager.INSTANCE.getBizInfoBaseUrl(bizInfo);
    }


}
