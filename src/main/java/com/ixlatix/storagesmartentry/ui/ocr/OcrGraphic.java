package com.ixlatix.storagesmartentry.ui.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.TextBlock;
import com.ixlatix.storagesmartentry.ui.ocr.camera.GraphicOverlay;

/** A box around one recognised text block, drawn on the overlay over the camera preview. */
public class OcrGraphic extends GraphicOverlay.Graphic {
    private final Paint rectPaint;
    private final RectF boxInOverlay;
    /** The block's box in screen coordinates (its box in the overlay, moved by the overlay's place on screen). */
    public final RectF visibleRect;

    OcrGraphic(GraphicOverlay<OcrGraphic> overlay, TextBlock text) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
        boxInOverlay = new RectF(text.getBoundingBox());
        int[] location = new int[2];
        overlay.getLocationOnScreen(location);
        visibleRect = new RectF(boxInOverlay);
        visibleRect.offset(location[0], location[1]);
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(boxInOverlay, rectPaint);
    }
}
