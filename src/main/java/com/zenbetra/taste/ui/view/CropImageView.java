/*
 * layoutImage centres the bitmap and reports its place, and setImageBitmap and onLayout then call
 * resetHighlight. resetHighlight sizes the crop rectangle to four fifths of the visible picture
 * and centres it. While touchAble is true, touches either move or resize that rectangle, clamped
 * to bounds(), and each change goes through changed(), which tells the listener and redraws.
 * onDraw paints the picture, dims it outside the rectangle and strokes the rectangle's border.
 */
package com.zenbetra.taste.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap unscaled and centred, with a highlight rectangle the user moves (drag inside)
 * and resizes (drag a corner) inside the picture. All rectangles are in view coordinates, so the
 * highlight minus the picture's left/top (reported by OnLayoutListener) is a pixel offset in the
 * bitmap.
 */
public class CropImageView extends View {

    public interface OnLayoutListener {
        /**
         * Where the picture is drawn, in view coordinates.
         */
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);

        /**
         * The highlight moved or changed size.
         */
        void onHighLightViewPositionChanged(int left, int top, int right, int bottom);
    }

    /**
     * The crop rectangle shown over the picture.
     */
    public static class HighlightView {
        private final Rect cropRect = new Rect();

        public Rect getCropRect() {
            // Returns a copy, so changing it does not move the highlight.
            return new Rect(cropRect);
        }
    }

    private Bitmap bitmap;
    /**
     * Applied after the translation to the picture's top-left, so it works about that corner.
     * imageRect and the crop bounds stay the bitmap's unscaled size, whatever the matrix does.
     */
    private Matrix imageMatrix;
    private final Rect imageRect = new Rect();
    private final HighlightView highlightView = new HighlightView();
    private OnLayoutListener onLayoutListener;
    /**
     * In view pixels; 0 sets no minimum.
     */
    private int minCropSize = 0;
    /**
     * 0 leaves the ratio free even when fixAspectRatio is set.
     */
    private double aspectRatio = 0;
    private boolean fixAspectRatio = false;
    private boolean touchAble = false;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How close a press must be to a corner to grab it; at density 2 this is 48 px each way.
     */
    private final int cornerTouchSize;

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * The corner that stays put while resizing.
     */
    private int anchorX, anchorY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        cornerTouchSize = (int) (24 * density);
    }

    public void setMinCropSize(int minCropSize) {
        this.minCropSize = minCropSize;
    }

    /**
     * ratio is width / height; with fix the highlight keeps it while resizing.
     */
    public void setAspectRatio(double ratio, boolean fix) {
        this.aspectRatio = ratio;
        this.fixAspectRatio = fix;
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public HighlightView getHighlightView() {
        return highlightView;
    }

    /**
     * Shows bitmap; with resetHighlight the highlight is placed anew in the middle of it. matrix,
     * when not null, is applied to the bitmap when drawing.
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetHighlight, Matrix matrix) {
        this.bitmap = bitmap;
        this.imageMatrix = matrix;
        // Lays out first, so bounds() sees the new place. If the view is not yet measured,
        // bounds() is empty and resetHighlight returns. onLayout later finds the place changed
        // from empty and places the highlight then.
        layoutImage(true);
        if (resetHighlight || highlightView.cropRect.isEmpty()) {
            resetHighlight();
        }
        invalidate();
    }

    /**
     * Drops the picture.
     */
    public void clear() {
        bitmap = null;
        imageMatrix = null;
        imageRect.setEmpty();
        highlightView.cropRect.setEmpty();
        // Touch is switched off too, so a new picture needs setTouchAble(true) again.
        touchAble = false;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null) {
            // A change of place, e.g. after the view is resized, discards the user's highlight and
            // centres a new one.
            boolean moved = layoutImage(changed);
            if (moved) {
                resetHighlight();
            }
        }
    }

    /**
     * Centres the picture in the view. Returns true if its place changed.
     */
    private boolean layoutImage(boolean changed) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Integer halves. A bitmap wider than the view gets a negative left: 1200 wide in 1080
        // gives -60.
        int left = (getWidth() - bitmap.getWidth()) / 2;
        int top = (getHeight() - bitmap.getHeight()) / 2;
        Rect old = new Rect(imageRect);
        imageRect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        if (onLayoutListener != null) {
            onLayoutListener.onLayoutChanged(changed, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
        }
        return !old.equals(imageRect);
    }

    /**
     * The visible part of the picture: the highlight stays inside it.
     */
    private Rect bounds() {
        Rect bounds = new Rect(imageRect);
        // Clips to the view, so the 1200-wide picture above gives bounds from 0 to 1080. A picture
        // wholly off the view gives empty bounds.
        if (!bounds.intersect(0, 0, getWidth(), getHeight())) {
            bounds.setEmpty();
        }
        return bounds;
    }

    private void resetHighlight() {
        Rect bounds = bounds();
        if (bounds.isEmpty()) {
            return;
        }
        // E.g. bounds of 1000 x 800 give 800 x 640. With a fixed ratio of 1, 800 / 1 > 640, so w
        // drops to 640 and the box is 640 x 640.
        int w = bounds.width() * 4 / 5;
        int h = bounds.height() * 4 / 5;
        if (fixAspectRatio && aspectRatio > 0) {
            if (w / aspectRatio > h) {
                w = (int) (h * aspectRatio);
            } else {
                h = (int) (w / aspectRatio);
            }
        }
        // Clamping to the minimum and the bounds can break the ratio, so the ratio is applied once
        // more, shrinking the longer side.
        w = Math.min(Math.max(w, minCropSize), bounds.width());
        h = Math.min(Math.max(h, minCropSize), bounds.height());
        if (fixAspectRatio && aspectRatio > 0) {
            if (w / aspectRatio > h) {
                w = (int) (h * aspectRatio);
            } else {
                h = (int) (w / aspectRatio);
            }
        }
        int left = bounds.centerX() - w / 2;
        int top = bounds.centerY() - h / 2;
        highlightView.cropRect.set(left, top, left + w, top + h);
        changed();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // save/restore keeps the translation and matrix away from the highlight, which is in view
        // coordinates.
        canvas.translate(imageRect.left, imageRect.top);
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        Rect crop = highlightView.cropRect;
        if (!crop.isEmpty()) {
            canvas.save();
            // The DIFFERENCE clip leaves a hole where the crop is, so only the picture outside it
            // is dimmed. Restoring before the border keeps the stroke unclipped.
            canvas.clipRect(crop, Region.Op.DIFFERENCE);
            canvas.drawRect(imageRect, dimPaint);
            canvas.restore();
            canvas.drawRect(crop, borderPaint);
        }
    }

    /**
     * Returning false on ACTION_DOWN, when touch is off or the press is neither near a corner nor
     * inside the box, means the rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchAble || bitmap == null) {
            return false;
        }
        Rect crop = highlightView.cropRect;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                int corner = nearCorner(crop, x, y);
                // A corner wins over the inside. The anchor is the opposite corner: corner 3
                // (bottom-right) has both bits set, so its anchor is left, top.
                if (corner >= 0) {
                    mode = MODE_RESIZE;
                    anchorX = (corner & 1) == 0 ? crop.right : crop.left;
                    anchorY = (corner & 2) == 0 ? crop.bottom : crop.top;
                } else if (crop.contains((int) x, (int) y)) {
                    mode = MODE_MOVE;
                }
                lastX = x;
                lastY = y;
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    move((int) (x - lastX), (int) (y - lastY));
                } else if (mode == MODE_RESIZE) {
                    resize((int) x, (int) y);
                }
                // Updated on every move, so each move uses the step since the last event, not the
                // total since the press.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none.
     */
    private int nearCorner(Rect crop, float x, float y) {
        int[] xs = {crop.left, crop.right, crop.left, crop.right};
        int[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
        // Checked in order 0 to 3, so on a box smaller than the reach the first matching corner
        // wins.
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= cornerTouchSize && Math.abs(y - ys[i]) <= cornerTouchSize) {
                return i;
            }
        }
        return -1;
    }

    private void move(int dx, int dy) {
        Rect bounds = bounds();
        Rect crop = highlightView.cropRect;
        // Limits the step so the box stays in bounds: with crop.left 10, bounds.left 0 and dx -30,
        // dx becomes -10.
        dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, dx));
        dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, dy));
        if (dx != 0 || dy != 0) {
            crop.offset(dx, dy);
            changed();
        }
    }

    private void resize(int x, int y) {
        Rect bounds = bounds();
        // The sign lets the box flip to the other side of the anchor when the finger crosses it.
        // The size is capped by the room between the anchor and the bounds on that side.
        int signX = x >= anchorX ? 1 : -1;
        int signY = y >= anchorY ? 1 : -1;
        int maxW = signX > 0 ? bounds.right - anchorX : anchorX - bounds.left;
        int maxH = signY > 0 ? bounds.bottom - anchorY : anchorY - bounds.top;
        int w = Math.min(Math.abs(x - anchorX), maxW);
        int h = Math.min(Math.abs(y - anchorY), maxH);
        // Keeps the ratio by shrinking the side that is too long: with ratio 2, w 300 and h 100,
        // byW is 150 > 100, so w becomes 200.
        if (fixAspectRatio && aspectRatio > 0) {
            int byW = (int) (w / aspectRatio);
            if (byW <= h) {
                h = byW;
            } else {
                w = (int) (h * aspectRatio);
            }
        }
        // A size under the minimum is ignored, and the box keeps its last valid shape.
        if (w < minCropSize || h < minCropSize) {
            return;
        }
        int left = signX > 0 ? anchorX : anchorX - w;
        int top = signY > 0 ? anchorY : anchorY - h;
        highlightView.cropRect.set(left, top, left + w, top + h);
        changed();
    }

    private void changed() {
        Rect crop = highlightView.cropRect;
        if (onLayoutListener != null) {
            onLayoutListener.onHighLightViewPositionChanged(crop.left, crop.top, crop.right, crop.bottom);
        }
        invalidate();
    }
}
