package com.ixmedex.djgalaxy.resources;

public final class Manifest
{

    public static final class permission
    {

        /**
         * Same strings as com.ixmedex.djgalaxy.Manifest.permission; editing here leaves that copy
         * unchanged.
         */
        public static final String C2D_MESSAGE = "com.hugogames.jacksdale.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.hugogames.jacksdale.permission.RECEIVE_ADM_MESSAGE";
    }

}
