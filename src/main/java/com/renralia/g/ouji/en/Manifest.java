/*
 * Holds the permission name GCM needs declared for this package.
 */
package com.renralia.g.ouji.en;

/**
 * GCM用Manifest
 * */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renralia.g.ouji.en.permission.C2D_MESSAGE";
    }
}
