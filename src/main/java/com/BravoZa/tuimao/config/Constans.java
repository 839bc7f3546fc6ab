/*
 * Holds app-wide constants: key strings for stored user data and on/off settings, integer codes
 * for requests and results, a 720×1280 reference screen at density 2.0, and two screen-size fields
 * that can be changed at run time. None of it has behaviour of its own.
 */
package com.BravoZa.tuimao.config;

import org.kymjs.kjframe.http.HttpConfig;

public class Constans {


    public static final String IS_FIRST_APPLY = "is_first_apply";

    /**
     * Key strings for the stored user name, id, token and phone number; each key's value equals
     * its own constant name.
     */
    public static final String kUNAME_KEY = "kUNAME_KEY";
    public static final String kUID_KEY = "kUID_KEY";
    public static final String kUTOKEN_KEY = "kUTOKEN_KEY";
    public static final String kPHONE_KEY = "kPHONE_KEY";


    /**
     * The codes from 1111 to 1121 are all different, and LOGIN_SUCCESS is 1000, so any one of them
     * can be told apart when compared against a single httpCode or message value; keep new codes
     * distinct from these.
     */
    public static final int UPDATE_USER_INFO = 1112;
    /**
     * 默认请求失败code
     */
    public static final int DEFAULT_HTTP_CODE = 1111;

    /**
     * The reference layout is 720 by 1280 pixels at density 2.0, which is 360 by 640
     * density-independent units.
     */
    public final static float BASE_WIDTH = 720f;
    public final static float BASE_HEIGHT = 1280f;
    public final static float BASE_DENSITY = 2.0f;

    /**
     * These are not final and stay at 0 until something assigns the real screen size, so reading
     * them earlier gives 0.
     */
    public static float SCREEN_WIDTH = 0;
    public static float SCREEN_HEIGHT = 0;

    public static final int REQUEST = 101;
    public static final int RSULTE = 200;

    public static final int GET_DATA = 1113;
    public static final int SUBMIT_RESULT = 1114;
    public static final int CHECK_DATA = 1117;

    /**
     * Read from the HTTP library's cache path when this class is first loaded, so it always equals
     * HttpConfig.CACHEPATH.
     */
    public static final String IMAGE_CACHE_PATH = HttpConfig.CACHEPATH;


    //是否是第一次登录﹑注册
    public static final String ISLOGIN = "ISLOGIN";
    public static final String ISREGISTER = "ISREGISTER";
    //是否开启定位 根据位置信息推荐
    public static final String IS_LOCATION = "is_location";
    public static final String RATIO = "ratio";

    public static final int SHARE_SUCCESS = 1115;
    public static final int LOGIN_SUCCESS = 1000;
    public static final int LOGIN_BY_WEIXIN = 1120;
    public static final int LOGIN_BY_COMMON = 1121;
    public static final int QUERY_USER_INFO = 1118;
    //分页条数
    public static final int PAGE_SIZE = 10;


    public static final int UPDATE_DATA = 1116;
    //绑定微信
    public static final int BIND_WEIXIN = 1119;

    public static final int POST_SMS = 180;

    public static final String RECEVER_TYPE_CONTROL = "control";

}
