/*
 * Exposes one permission name as a constant string, nested under a permission holder class.
 */
package com.calneno.pinkorbit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calneno.pinkorbit.permission.C2D_MESSAGE";
    }
}
