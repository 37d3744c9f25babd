/*
 * Event with no data; subscribers react to its type alone.
 */
package com.zenbetra.taste.components.event;

/**
 * 登录成功
 */
public class LoginSuccess {

    public LoginSuccess() {
    }
}
