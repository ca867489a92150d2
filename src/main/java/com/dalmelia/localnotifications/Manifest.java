/*
 * Holds two permission name strings as constants, grouped under the nested permission class.
 */
package com.dalmelia.localnotifications;

public final class Manifest {
    
    public final static class permission {
        public final static String C2D_MESSAGE = "com.hugogames.jacksdale.permission.C2D_MESSAGE";
        public final static String RECEIVE_ADM_MESSAGE = "com.hugogames.jacksdale.permission.RECEIVE_ADM_MESSAGE";
    }
}
