/*
 * Event carrying only an int type code, set on construction.
 */
package com.zenbetra.taste.components.event;

public class CalculationTimeOut {

    public int type;

    public CalculationTimeOut(int type) {
        this.type = type;
    }
}
