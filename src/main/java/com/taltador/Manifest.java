/*
 * Holds one constant string naming the app's MAPS_RECEIVE permission.
 */
package com.taltador;

public final class Manifest {
    public static final class permission {
        public static final String
                MAPS_RECEIVE = "com.taltador.permission.MAPS_RECEIVE";
    }
}
