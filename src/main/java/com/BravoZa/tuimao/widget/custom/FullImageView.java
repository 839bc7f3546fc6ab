/*
 * Draws one bitmap at its natural size, flush left and centred vertically, so a taller bitmap
 * loses equal strips at top and bottom.
 */
package com.BravoZa.tuimao.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FullImageView extends View {

    private Bitmap bitmap;

    private Paint paint;

    public FullImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public FullImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offsetX = 0;
        // setBitmap must have run before the first draw. Example: a 1000 px bitmap in a 600 px
        // view gives -(400)/2 = -200, hiding 200 px at each edge.
        int offsetY = -(bitmap.getHeight() - getHeight()) / 2;
        canvas.drawBitmap(bitmap, offsetX, offsetY, paint);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
