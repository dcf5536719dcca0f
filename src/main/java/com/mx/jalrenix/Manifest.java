/*
 * Holds one permission-name string constant for the app.
 */
package com.mx.jalrenix;

public final class Manifest {
    public static final class permission {
        public static final String hwb="getui.permission.GetuiService.com.mx.hwb";
    }
}
