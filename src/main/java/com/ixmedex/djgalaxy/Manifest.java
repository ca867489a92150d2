/*
 * Holds two permission name strings as public constants in a nested permission class.
 */
package com.ixmedex.djgalaxy;

public final class Manifest
{

    public static final class permission
    {

        /**
         * Static final String constants are inlined into callers at compile time, so callers need
         * recompiling after edits.
         */
        public static final String C2D_MESSAGE = "com.hugogames.jacksdale.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.hugogames.jacksdale.permission.RECEIVE_ADM_MESSAGE";
    }

}
