package com.rallano.apiservice.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个搜索范围（scopeValue "1" 招标，"2" 采购）下的全部筛选项。
 * Option、Group、Item 由 assets 中的 searchoptions2.json 经 Gson 解析得到。
 */
public class SearchOption {
    private String scopeValue;
    private String scopeDesc;
    /**
     * Never null: callers add parsed options to it directly.
     */
    private List<Option> options = new ArrayList<Option>();

    public List<Option> getOptions() {
        return options;
    }

    public String getScopeValue() {
        return scopeValue;
    }

    public void setScopeValue(String scopeValue) {
        this.scopeValue = scopeValue;
    }

    public void setScopeDesc(String scopeDesc) {
        this.scopeDesc = scopeDesc;
    }

    /**
     * 筛选项。optionType：1 排序，2 行业，3 地区，4 仅招标，5 仅采购。
     */
    public static class Option {
        private int optionType;
        private String optionDesc;
        private boolean multiSelect;
        private List<Group> groups;
        private List<Item> items;

        public int getOptionType() {
            return optionType;
        }

        public String getOptionDesc() {
            return optionDesc;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public List<Group> getGroups() {
            return groups;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * 分组，groupValue 为提交时的参数名（如 bidModel、infoType）。
     */
    public static class Group {
        private String groupValue;
        private String groupDesc;
        private boolean multiSelect;
        private boolean select;
        private List<Item> items;

        public String getGroupValue() {
            return groupValue;
        }

        public String getGroupDesc() {
            return groupDesc;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * 可选值，itemDesc 为 "全部" 的一项表示不限。
     */
    public static class Item {
        private String itemValue;
        private String itemDesc;
        private boolean select;

        public String getItemValue() {
            return itemValue;
        }

        public String getItemDesc() {
            return itemDesc;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
