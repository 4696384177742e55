/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.daltatra.citybike;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.daltatra.citybike.permission.JPUSH_MESSAGE";
    }
}
