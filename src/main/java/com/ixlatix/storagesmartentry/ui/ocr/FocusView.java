/*
 * Darkens the whole view with a translucent black layer except for a rectangular window that
 * matches another view's bounds. cutoutView must be called before the first draw, because onDraw
 * reads the cutout's edges.
 */
package com.ixlatix.storagesmartentry.ui.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {
    private Paint mSemiBlackPaint;
    private Paint mTransparentPaint;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private View cutout;

    public FocusView(Context context) {
        super(context);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);
        mTransparentPaint.setStrokeWidth(10f);
        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(Color.TRANSPARENT);
        mSemiBlackPaint.setStrokeWidth(10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;

        mPath.reset();
        // The cutout's edges are relative to its own parent, so the window lines up only when that
        // parent shares this view's coordinate space.
        mPath.addRect(cutout.getLeft(), cutout.getTop(), cutout.getRight(), cutout.getBottom(), Path.Direction.CW);
        // INVERSE_EVEN_ODD makes the path cover everything outside the rectangle, so clipping to
        // it keeps the later fill around the window and out of it.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        mCanvas.drawRect(cutout.getLeft(), cutout.getTop(), cutout.getRight(), cutout.getBottom(), mTransparentPaint);
        mCanvas.drawPath(mPath, mSemiBlackPaint);
        mCanvas.clipPath(mPath);
        // An alpha of A6 is 166 of 255, about 65% opaque black, and it is painted only in the
        // clipped region.
        mCanvas.drawColor(Color.parseColor("#A6000000"));
    }

    void cutoutView(View cutout) {
        this.cutout = cutout;
    }

}
