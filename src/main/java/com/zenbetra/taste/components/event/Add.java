/*
 * Event with no data; subscribers react to its type alone.
 */
package com.zenbetra.taste.components.event;

public class Add {

    public Add() {
    }
}
