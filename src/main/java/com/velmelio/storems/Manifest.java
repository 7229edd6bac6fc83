/*
 * Holds the app's custom permission name as a string constant.
 */
package com.velmelio.storems;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velmelio.storems.permission.JPUSH_MESSAGE";
    }
}
