/*
 * Two bitmap and text helpers. One colors a character range of a TextView's text, logging any
 * error. The other tiles a list of equal-width bitmaps into a row-by-column grid and writes the
 * result to a file.
 */
package com.BravoZa.tuimao.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class TMUtile {

    /**
     * Same as the five-argument version, with a fixed ARGB color.
     */
    public static void setText(TextView textView, String text, int offset, int count) {
        setText(textView, text, offset, count, 0xffff681d);

    }

    /**
     * Colors the characters from offset up to, but not including, offset + count. A bad range or a
     * null text throws inside the try; the error is logged and the TextView is left unchanged.
     */
    public static void setText(TextView textView, String text, int offset, int count, int color) {
        try {
            SpannableString spannable = new SpannableString(text);

            spannable.setSpan(new ForegroundColorSpan(color), offset, offset
                    + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 合成图片并保存到 path，每格边长取第一张图片的宽度
     *
     * @param maps 图片列表
     * @param row  行数
     * @param col  列数
     */
    public static Bitmap puzzleBitmap(ArrayList<Bitmap> maps, int row, int col, String path, int width) {
        Bitmap newBitmap = null;
        try {
            // The width argument is overwritten, so every square cell takes the first bitmap's
            // width. An empty list throws here, is logged, and the method returns null.
            width = maps.get(0).getWidth();
            // For example, with row 2, col 3 and a first-bitmap width of 100, the result is 300 by
            // 200 pixels.
            newBitmap = Bitmap.createBitmap(width * col, width * row, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    try {
                        // The list is read row by row. In the example, cell i=1, j=2 takes index 5
                        // and is drawn at (200, 100). A missing bitmap leaves its cell
                        // transparent, because the exception is swallowed.
                        canvas.drawBitmap(maps.get(i * col + j), width * j, width * i,
                                paint);
                    } catch (Exception e) {
                    }
                }
            }
            // If saving fails, the error is logged and the composed bitmap is still returned.
            FileUtils.bitmapToFile(newBitmap, path);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        return newBitmap;
    }
}
