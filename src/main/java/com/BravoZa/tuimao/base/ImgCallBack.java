package com.BravoZa.tuimao.Base;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    public void resultImgCall (ImageView imageView, Bitmap imgbitmap);

}
