/*
 * Build settings: a debug switch fixed to off, the API base URL and an upload endpoint, an app id
 * and key, and a share tag.
 */
package com.BravoZa.tuimao.config;

public class TMConfig {

    public static final boolean IS_DBUG = false;

    /**
     * The base URL ends in a slash, so the fragments add paths such as user/editwithdraw without a
     * leading slash.
     */
    public final static String IP = "https://appapi.sample.example/";
    public final static String FILE_UPLOAD_URL = "https://file.sample.example/upload.php";

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String TUIMAO_SHARE = "tuimao";
}
