/*
 * Exposes one custom permission name as a string constant for the application package.
 */
package com.zenbetra.taste;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenbetra.taste.permission.JPUSH_MESSAGE";
        public permission() {
        }
    }
}
