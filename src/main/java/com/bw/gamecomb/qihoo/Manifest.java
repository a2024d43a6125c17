/*
 * Holds two permission name strings as constants grouped in the nested permission class.
 */
package com.bw.gamecomb.qihoo;

public final class Manifest
{

    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.meldelix.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.meldelix.permission.RECEIVE_ADM_MESSAGE";
    }


}
