/*
 * Carries today's count and the dealt count from the live-trading endpoint as strings, so no
 * numeric parsing or validation happens here.
 */
package com.rallano.apiservice.pojo;

public class StatisticsInfo {
    private String todayCount;
    private String dealtCount;

    public String getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(String todayCount) {
        this.todayCount = todayCount;
    }

    public String getDealtCount() {
        return dealtCount;
    }

    public void setDealtCount(String dealtCount) {
        this.dealtCount = dealtCount;
    }
}
