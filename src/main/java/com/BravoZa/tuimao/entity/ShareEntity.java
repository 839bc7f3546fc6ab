/*
 * Content for one share action: title, message, target URL, image URL and an in-memory Bitmap,
 * with type holding the kind of content as a string.
 */
package com.BravoZa.tuimao.entity;

import android.graphics.Bitmap;

public class ShareEntity {
    public String adsId;
    //0 文章 1图片 2视频
    public String type;
    public String title;
    public String imageurl;
    public String msg;
    public String url;
    public Bitmap data;
}
