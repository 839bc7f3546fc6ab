/*
 * Callback that receives an ImageView together with a Bitmap.
 */
package com.BravoZa.tuimao.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    public void resultImgCall (ImageView imageView, Bitmap imgbitmap);

}
