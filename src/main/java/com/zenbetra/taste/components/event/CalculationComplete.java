/*
 * Event carrying only an int type code, set on construction.
 */
package com.zenbetra.taste.components.event;

public class CalculationComplete {

    public int type;

    public CalculationComplete(int type) {
        this.type = type;
    }
}
