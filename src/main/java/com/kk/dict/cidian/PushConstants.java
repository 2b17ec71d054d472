package com.kk.dict.cidian;

/**
 * Constants for push service.
 *
 */
public final class PushConstants {

    /**
     * Permission names are global on Android, hence the app's package as prefix.
     */
    public static final class PushPermission {
        /* used to receive your messages */
        public static final String receivePermission = "com.kk.dict.cidian.permission.MIPUSH_RECEIVE";        
    }
}
