/*
 * One withdrawal record together with its share settings. Share strings default to empty, isShare
 * to "0" and sharetitle to a generic title text, so these fields are never null before parsing.
 * sharecode and title have no key constant.
 */
package com.BravoZa.tuimao.entity;

public class WithRecord {


    public static final String ID = "id";
    /**
     * Has the same value as ID, so id and recordId are both filled from the one "id" field.
     */
    public static final String RECORD_ID = "id";
    public static final String APPLY_DATE = "apply_date";
    public static final String STATUS = "status";
    public static final String MONEY = "money";
    public static final String IS_SHARE = "is_share";
    public static final String SHARE_URL = "shareurl";
    public static final String SHARE_IMG = "shareimg";
    public static final String SHARE_TITLE = "sharetitle";
    public static final String SHARE_MSG = "sharemsg";

    public String isShare = "0";
    public String sharetitle = "分享标题";
    public String shareurl = "";
    public String shareimg = "";
    public String sharemsg = "";
    public String sharecode = "";

    public String title = "";

    public int id ;
    public String status;
    public String applyDate;
    public String money;
    public String recordId;
}
