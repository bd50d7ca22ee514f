package com.rallano.bean.input;

/**
 * UI层与系统设置模块间数据传递
 * 
 */
public class UiSystemSettingModuleInput {
}
