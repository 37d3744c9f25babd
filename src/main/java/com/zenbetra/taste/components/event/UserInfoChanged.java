/*
 * Event with no data; subscribers react to its type alone.
 */
package com.zenbetra.taste.components.event;

/**
 * 用户信息变化
 */
public class UserInfoChanged {

    public UserInfoChanged() {
    }
}
