package com.dorrobex.qqplus;

/**
 * The module's broadcast and the "resultCode" values that CallbackReceiver routes. None is 0,
 * the value of a missing "resultCode".
 */
public class QQConstants {

    public static final String ACTION = "com.dorrobex.qqplus.ACTION_RESULT";

    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_ERROR = 2;
    public static final int SHARE_SUCCESS = 3;
    public static final int SHARE_CANCEL = 4;
    public static final int SHARE_ERROR = 5;
}
