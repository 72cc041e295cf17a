/*
 * Holds the name of a custom permission as a string constant.
 */
package com.dalrovel.aurakingdom;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalrovel.ff.tw.permission.C2D_MESSAGE";
    }
}
