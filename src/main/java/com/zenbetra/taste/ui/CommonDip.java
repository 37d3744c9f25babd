/*
 * Converts a fixed set of dp sizes to pixels once, from the display density of the given
 * Resources, so layout code can read ready-made float pixel values instead of multiplying each
 * time.
 */
package com.zenbetra.taste.ui;

import android.content.res.Resources;

public class CommonDip {
    /**
     * Pixels per dp, read from DisplayMetrics.
     */
    public final float density;
    public final float $1;
    public final float $2;
    public final float $3;
    public final float $4;
    public final float $5;
    public final float $6;
    public final float $7;
    public final float $8;
    public final float $10;
    public final float $15;
    public final float $16;
    public final float $20;
    public final float $25;
    public final float $30;
    public final float $40;
    public final float $45;
    public final float $50;
    public final float $70;
    public final float $80;
    public final float $100;
    public final float $145;
    public final float $160;

    public CommonDip(Resources res) {
        density = res.getDisplayMetrics().density;

        // Each field is density times the number in its name. For example, at density 2.0, $16 is
        // 32.0 px and $145 is 290.0 px. Values are unrounded floats, so a caller casting to int
        // truncates them.
        $1 = density * 1;
        $2 = density * 2;
        $3 = density * 3;
        $4 = density * 4;
        $5 = density * 5;
        $6 = density * 6;
        $7 = density * 7;
        $8 = density * 8;
        $10 = density * 10;
        $15 = density * 15;
        $16 = density * 16;
        $20 = density * 20;
        $25 = density * 25;
        $30 = density * 30;
        $40 = density * 40;
        $45 = density * 45;
        $50 = density * 50;
        $70 = density * 70;
        $80 = density * 80;
        $100 = density * 100;

        $145 = density * 145;
        $160 = density * 160;
    }
}
