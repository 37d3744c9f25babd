package com.zenbetra.taste.app.model;

/**
 * 用于UI显示的Notify
 */
public class UIMessageNotify {
}
