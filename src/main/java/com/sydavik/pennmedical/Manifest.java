/*
 * Defines one permission-name string constant under the app's package.
 */
package com.sydavik.pennmedical;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sydavik.pennmedical.permission.C2D_MESSAGE";
    }
}
