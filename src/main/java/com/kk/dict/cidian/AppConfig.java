/*
 * Holds one compile-time flag, debug, fixed to false.
 */
package com.kk.dict.cidian;

public final class AppConfig {

    public static final boolean debug = false;

}
