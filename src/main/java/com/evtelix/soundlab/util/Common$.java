/*
 * Gives numeric helpers through the shared MODULE$ instance; fastPow returns exactly what Math.pow
 * returns.
 */
package com.evtelix.soundlab.util;

/**
 * Shared numeric helpers, used through the single instance MODULE$.
 */
public final class Common$ {
    public static final Common$ MODULE$ = new Common$();

    private Common$() {
    }

    public double fastPow(double base, double exponent) {
        return Math.pow(base, exponent);
    }
}
