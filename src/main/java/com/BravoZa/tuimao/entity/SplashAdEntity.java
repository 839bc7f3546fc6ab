/*
 * Splash-screen ad read through the static JSON keys. It is Serializable with a fixed
 * serialVersionUID, so instances can be written into a Bundle and read back.
 */
package com.BravoZa.tuimao.entity;

import java.io.Serializable;

public class SplashAdEntity implements Serializable {
    private static final long serialVersionUID = 3858794136516317948L;

    public static final String SHOW_TIME = "show_time";
    public static final String IMG = "img";
    public static final String TITLE = "title";
    public static final String URL = "url";

    public String url;
    public String img;
    public String title;
    /**
     * Display time kept as an int, read from the show_time key.
     */
    public int showTime;
}
