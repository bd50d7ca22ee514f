/*
 * Plain data holder for one saved search: the query text, its scope, and when it ran in
 * milliseconds, plus a boxed Id that stays null until assigned.
 */
package com.rallano.dao.entity;

public class SearchHistory {

    private  Long Id;
    /* 搜索内容 */
    private String searchHistory;
    // 搜索时间
    private long searchTimeMills;//毫秒值
    ///搜索范围
    private String searchScope;

    public String getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }
    public long getSearchTimeMills() {return searchTimeMills;}

    public void setSearchTimeMills(long searchTimeMills) {
        this.searchTimeMills = searchTimeMills;
    }

    public String getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(String searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * The arguments run id, text, scope, time, which is not the field order; swapping the two
     * strings still compiles.
     */
    public SearchHistory(Long id, String searchHistory, String searchScope,long searchTimeMills) {
        Id = id;
        this.searchHistory = searchHistory;
        this.searchScope = searchScope;
        this.searchTimeMills = searchTimeMills;
    }
    /**
     * Leaves Id and both strings null and the time at 0.
     */
    public SearchHistory() {
    }

}
