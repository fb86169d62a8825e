/*
 * Filters each batch of text blocks from a vision detector: blocks that look like a unit name and
 * lie fully inside a cutout view on screen are drawn on the overlay and passed to a delegate. The
 * overlay is cleared at the start of every batch, so only the latest frame's matches stay visible.
 */
package com.ixlatix.storagesmartentry.ui.ocr;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.ixlatix.storagesmartentry.ui.ocr.camera.GraphicOverlay;

public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {
    private GraphicOverlay<OcrGraphic> mGraphicOverlay;
    private TextDetectionDelegate mDelegate;
    private View mCutoutView;
    // An interface to receive a callback when text is detected.
    public interface TextDetectionDelegate {
        void onTextDetected(String text);
    }

    OcrDetectorProcessor(GraphicOverlay<OcrGraphic> ocrGraphicOverlay, View cutoutView, TextDetectionDelegate delegate) {
        mGraphicOverlay = ocrGraphicOverlay;
        mCutoutView = cutoutView;
        mDelegate = delegate;
    }
    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        mGraphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        // The delegate is called once for each accepted block, so one frame can report several
        // strings or none.
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            Log.d("Processor", "Text Detected! " + item.getValue());
            if(isPossibleUnitName(item.getValue())){
                OcrGraphic graphic = new OcrGraphic(mGraphicOverlay, item);
                if(containsView(graphic.visibleRect)) {
                    mGraphicOverlay.add(graphic);
                    mDelegate.onTextDetected(item.getValue());
                }
            }
        }
    }

    private boolean isPossibleUnitName(String text) {
        // Accepts 2 to 6 ASCII letters or digits: "A12" passes, "A-12" fails on the hyphen and
        // "B1234567" fails on length.
        return text.length() >= 2 && text.length() <= 6 && text.matches("[a-zA-Z0-9]+");
    }

    private boolean containsView(RectF visibleRect) {
        int[] viewLocation = new int[2];
        mCutoutView.getLocationOnScreen(viewLocation);
        // For example, a cutout at screen position (100, 200) sized 300×100 gives (100, 200, 400,
        // 300).
        Rect trueRect = new Rect(viewLocation[0], viewLocation[1], viewLocation[0] + mCutoutView.getWidth(), viewLocation[1] + mCutoutView.getHeight());
        Rect visibleRectInt = new Rect();
        // roundOut widens the float rect to the integer rect that encloses it, so (120.4, 210.7,
        // 390.2, 299.5) becomes (120, 210, 391, 300), which still fits because edges may coincide.
        // The test is meaningful only if visibleRect is in screen coordinates.
        visibleRect.roundOut(visibleRectInt);
        return trueRect.contains(visibleRectInt);
    }

    @Override
    public void release() {
        // Clearing on release removes the last frame's boxes once detection stops.
        mGraphicOverlay.clear();
    }
}
