/*
 * Draws a page-curl transition between two Drawables. Each frame, onDraw derives the fold geometry
 * from the lifted corner (touchX, touchY) and the moving dragPoint through calcPoints. It then
 * paints the uncovered current page, the revealed next page, the edge shadows and the folded flap,
 * in an order where each step hands paths and the shadow angle to the next. startFlip chooses a
 * corner and starts a short scroll, and computeScroll then carries dragPoint across the page with
 * a second scroller. When that scroll ends, computeScroll promotes the next page and tells the
 * SyncCallback. setPages and setPageMatrix must be called before drawing.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

public class PageWidget
        extends View {
    private int pageWidth;
    private int pageHeight;
    private int centerX;
    private int centerY;
    private Path frontPath;
    private Path backPath;
    /**
     * Nine entries, the 3x3 layout that Matrix.getValues and setValues use, with only the last
     * perspective term set to 1.
     */
    float matrixValues[] = new float[] {
            0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 0.0F,
            1.0F
    };
    /**
     * Page corner the curl starts from, set by startFlip to a bottom corner of the mapped page
     * bounds.
     */
    private int touchX = 0;
    private int touchY = 0;
    Drawable currentPage = null;
    Drawable nextPage = null;
    /**
     * Moving tip of the curl. startFlip and computeScroll write it, and calcPoints reads it.
     */
    PointF dragPoint = new PointF();
    PointF startPoint = new PointF();
    /**
     * controlPoint lies on the corner's horizontal edge and pivotPoint on its vertical edge, where
     * the fold line crosses them. startPoint and cornerPoint end the two curves, and bezierPoint1
     * to bezierPoint4 are curve midpoints and line intersections derived from these.
     */
    PointF controlPoint = new PointF();
    PointF bezierPoint1 = new PointF();
    PointF bezierPoint2 = new PointF();
    PointF cornerPoint = new PointF();
    PointF pivotPoint = new PointF();
    PointF bezierPoint3 = new PointF();
    PointF bezierPoint4 = new PointF();
    Paint paint;
    ColorMatrixColorFilter colorFilter;
    Matrix matrix;
    /**
     * Distance from the corner to the tip, cut back once the tip passes the page centre; its
     * quarter sets the fold-shadow width.
     */
    float curlWidth;
    float diagonal;
    /**
     * flipScroller makes the 200 ms opening move, and settleScroller then carries the tip across
     * the page in 1000 ms.
     */
    Scroller flipScroller;
    Scroller settleScroller;
    Matrix backMatrix;
    /**
     * Page rectangle after the page matrix is applied. It is recomputed only in setPageMatrix.
     */
    RectF pageBounds;
    SyncCallback listener;
    int[] leftFoldColors;
    int[] shadowColors;
    GradientDrawable leftFoldShadow;
    GradientDrawable leftShadow;
    GradientDrawable leftEdgeShadow;
    GradientDrawable topShadow;
    GradientDrawable rightShadowLight;
    GradientDrawable rightFoldShadow;
    GradientDrawable rightShadow;
    GradientDrawable bottomShadow;

    float midX;
    float midY;
    int endX;
    int endY;
    /**
     * True for direction 0, where the bottom-left corner is lifted; it selects the right-facing
     * shadow drawables.
     */
    boolean forward;
    /**
     * Written by drawFoldShadow and read by drawBackFold in the same frame.
     */
    float angle;

    public PageWidget(Context context) {
        super(context);
        this.init();
    }

    public PageWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.init();
    }

    public PageWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * Paints the strip of the next page between the two curve midpoints and the corner, plus a
     * gradient along the fold. It clips with frontPath, so drawCurrentPage must run first in the
     * frame, and it stores angle for drawBackFold.
     */
    private void drawFoldShadow(Canvas canvas, Drawable drawable) {
        if(drawable == null) return;
        this.backPath.reset();
        this.backPath.moveTo(this.startPoint.x, this.startPoint.y);
        this.backPath.lineTo(this.bezierPoint1.x, this.bezierPoint1.y);
        this.backPath.lineTo(this.bezierPoint3.x, this.bezierPoint3.y);
        this.backPath.lineTo(this.cornerPoint.x, this.cornerPoint.y);
        this.backPath.lineTo((float)this.touchX, (float)this.touchY);
        this.backPath.close();
        // Example: control.x − touchX = 300 and pivot.y − touchY = −300 give atan2(300, −300),
        // which is 135°.
        this.angle = (float)Math.toDegrees(Math.atan2((double)(this.controlPoint.x - (float)this.touchX), (double)(this.pivotPoint.y - (float)this.touchY)));
        GradientDrawable shadow;
        int left;
        int right;
        // The strip is a quarter of curlWidth wide on the side the page turns toward: a curlWidth
        // of 200 gives 50 px.
        if(this.forward) {
            left = (int)this.startPoint.x;
            right = (int)(this.startPoint.x + this.curlWidth / 4.0F);
            shadow = this.rightFoldShadow;
        } else {
            left = (int)(this.startPoint.x - this.curlWidth / 4.0F);
            right = (int)this.startPoint.x;
            shadow = this.leftFoldShadow;
        }

        // The intersection of frontPath and backPath limits drawing to the revealed strip. The
        // inner save/restore keeps the page matrix out of the rotation that places the shadow.
        canvas.save();
        canvas.clipPath(this.frontPath);
        canvas.clipPath(this.backPath, Region.Op.INTERSECT);
        canvas.save();
        canvas.concat(this.matrix);
        drawable.draw(canvas);
        canvas.restore();
        canvas.rotate(this.angle, this.startPoint.x, this.startPoint.y);
        int top = (int)this.startPoint.y;
        int bottom = (int)(this.diagonal + this.startPoint.y);
        shadow.setBounds(left, top, right, bottom);
        // Strips 5 px or narrower are not drawn.
        if(Math.abs(left - right) > 5) {
            shadow.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Rebuilds frontPath as the outline of the curled area. The outline runs from startPoint along
     * a curve through controlPoint to bezierPoint2, then straight to dragPoint and bezierPoint4,
     * along a curve through pivotPoint to cornerPoint, and back to the corner. The current page is
     * then drawn everywhere outside it. onDraw passes frontPath itself, and it is rebuilt before
     * the clip, so the clip uses this frame's geometry.
     */
    private void drawCurrentPage(Canvas canvas, Drawable drawable, Path clipPath) {
        if(drawable == null) return;
        this.frontPath.reset();
        this.frontPath.moveTo(this.startPoint.x, this.startPoint.y);
        this.frontPath.quadTo(this.controlPoint.x, this.controlPoint.y, this.bezierPoint2.x, this.bezierPoint2.y);
        this.frontPath.lineTo(this.dragPoint.x, this.dragPoint.y);
        this.frontPath.lineTo(this.bezierPoint4.x, this.bezierPoint4.y);
        this.frontPath.quadTo(this.pivotPoint.x, this.pivotPoint.y, this.cornerPoint.x, this.cornerPoint.y);
        this.frontPath.lineTo((float)this.touchX, (float)this.touchY);
        this.frontPath.close();
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.concat(this.matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Used when the lifted corner is on the left edge and startPoint has crossed the centre.
     * Example: touchX 0 and controlPoint.x 400 put startPoint at 600, past a centre of 360. The
     * ratio then comes from the unclamped control: 400/40 = 10. startPoint is pinned to 360, and
     * because control is also past the centre it is pinned too and the tip is recomputed. The
     * ratio replaces the default 2 in cornerPoint.
     */
    private float updateLeftCorner() {
        float ratio = Math.abs(((float)this.touchX - this.controlPoint.x) / ((float)this.centerX - this.controlPoint.x));
        this.startPoint.x = (float)this.centerX;
        if((int)this.controlPoint.x > this.centerX) {
            this.controlPoint.x = (float)this.centerX;
            this.calcBezierControls();
        }

        return ratio;
    }

    private void drawBackFold(Canvas canvas, Drawable drawable) {
        float foldWidth = (float)Math.min(Math.abs((int)(this.startPoint.x + this.controlPoint.x) / 2 - this.controlPoint.x), Math.abs((int)(this.cornerPoint.y + this.pivotPoint.y) / 2 - this.pivotPoint.y));
        this.backPath.reset();
        this.backPath.moveTo(this.bezierPoint3.x, this.bezierPoint3.y);
        this.backPath.lineTo(this.bezierPoint1.x, this.bezierPoint1.y);
        this.backPath.lineTo(this.bezierPoint2.x, this.bezierPoint2.y);
        this.backPath.lineTo(this.dragPoint.x, this.dragPoint.y);
        this.backPath.lineTo(this.bezierPoint4.x, this.bezierPoint4.y);
        this.backPath.close();
        GradientDrawable shadow;
        int left;
        int right;
        if(this.forward) {
            left = (int)(this.startPoint.x - 1.0F);
            right = (int)(foldWidth + this.startPoint.x + 1.0F);
            shadow = this.rightShadow;
        } else {
            left = (int)(this.startPoint.x - foldWidth - 1.0F);
            right = (int)(1.0F + this.startPoint.x);
            shadow = this.leftShadow;
        }

        float distance = (float)Math.hypot((double)((float)this.touchX - this.controlPoint.x), (double)((float)this.touchY - this.pivotPoint.y));
        float horizontal = Math.abs((float)this.touchX - this.controlPoint.x);
        double halfAngle = Math.asin((double)(horizontal / distance));
        // radians to degrees, doubled
        double rotation = 2.0D * halfAngle / 0.017453292519943295D;
        this.backMatrix.reset();
        this.backMatrix.set(this.matrix);
        if(this.touchX == (int)this.pageBounds.left && this.touchY == (int)this.pageBounds.top) {
            this.backMatrix.postRotate((float)rotation, this.pageBounds.right, this.pageBounds.top);
            this.backMatrix.postTranslate(-(this.pageBounds.right - this.pageBounds.left), this.pageBounds.top);
        } else if(this.touchX == (int)this.pageBounds.left && this.touchY == (int)this.pageBounds.bottom) {
            this.backMatrix.postRotate((float)(360.0D - rotation), this.pageBounds.right, this.pageBounds.bottom);
            this.backMatrix.postTranslate(-(this.pageBounds.right - this.pageBounds.left), -(this.pageBounds.bottom - this.pageBounds.top));
        } else if(this.touchX == (int)this.pageBounds.right && this.touchY == (int)this.pageBounds.top) {
            this.backMatrix.postRotate((float)(360.0D - rotation), this.pageBounds.left, this.pageBounds.top);
            this.backMatrix.postTranslate(this.pageBounds.left, this.pageBounds.top);
        } else {
            this.backMatrix.postRotate((float)rotation, this.pageBounds.left, this.pageBounds.bottom);
            this.backMatrix.postTranslate(0.0F, -(this.pageBounds.bottom - this.pageBounds.top));
        }

        this.backMatrix.postTranslate(this.dragPoint.x - this.pageBounds.left, this.dragPoint.y - this.pageBounds.top);
        canvas.save();
        canvas.clipPath(this.frontPath);
        canvas.clipPath(this.backPath, Region.Op.INTERSECT);
        canvas.save();
        canvas.setMatrix(this.backMatrix);
        drawable.draw(canvas);
        canvas.restore();
        this.paint.setColorFilter(null);
        canvas.rotate(this.angle, this.startPoint.x, this.startPoint.y);
        int top = (int)this.startPoint.y;
        int bottom = (int)(this.startPoint.y + this.diagonal);
        shadow.setBounds(left, top, right, bottom);
        if(Math.abs(left - right) > 5) {
            shadow.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Mirror of updateLeftCorner for a corner on the right edge, clamping when startPoint or
     * controlPoint falls left of the centre.
     */
    private float updateRightCorner() {
        float ratio = Math.abs(((float)this.touchX - this.controlPoint.x) / ((float)this.centerX - this.controlPoint.x));
        this.startPoint.x = (float)this.centerX;
        if((int)this.controlPoint.x < this.centerX) {
            this.controlPoint.x = (float)this.centerX;
            this.calcBezierControls();
        }

        return ratio;
    }

    /**
     * Mirrors the corner across the line through (controlPoint.x, touchY) and (touchX,
     * pivotPoint.y). The foot of the perpendicular lies dx·dy²/d² and dx²·dy/d² from the corner,
     * and doubling gives the mirror. The absolute value gives the right coordinate both for a
     * corner at 0 and for one at the far edge larger than the offset. Example: dx = dy = 300 and
     * corner (0,800) give a tip of (300,500). Mid, control and pivot are then recomputed as in
     * calcPoints.
     */
    private void calcBezierControls() {
        float distance = (float)Math.hypot((double)((float)this.touchX - this.controlPoint.x), (double)((float)this.touchY - this.pivotPoint.y));
        float dx = Math.abs((float)this.touchX - this.controlPoint.x);
        float dy = Math.abs((float)this.touchY - this.pivotPoint.y);
        this.dragPoint.x = Math.abs(2.0F * (dx * dy * dy / (distance * distance)) - (float)this.touchX);
        this.dragPoint.y = Math.abs(2.0F * (dx * dx * dy / (distance * distance)) - (float)this.touchY);
        this.midX = (this.dragPoint.x + (float)this.touchX) / 2.0F;
        this.midY = (this.dragPoint.y + (float)this.touchY) / 2.0F;
        this.controlPoint.x = this.midX - ((float)this.touchY - this.midY) * ((float)this.touchY - this.midY) / ((float)this.touchX - this.midX);
        this.controlPoint.y = (float)this.touchY;
        this.pivotPoint.x = (float)this.touchX;
        this.pivotPoint.y = this.midY - ((float)this.touchX - this.midX) * ((float)this.touchX - this.midX) / ((float)this.touchY - this.midY);
    }

    /**
     * Recomputes page size, diagonal and centre from the mapped bounds each frame, replacing
     * values set by setPageSize, and then derives every curl point from the corner and the tip.
     */
    private void calcPoints() {
        RectF bounds = new RectF(0.0F, 0.0F, (float)this.currentPage.getIntrinsicWidth(), (float)this.currentPage.getIntrinsicHeight());
        this.matrix.mapRect(bounds);
        this.pageWidth = (int)bounds.width();
        this.pageHeight = (int)bounds.height();
        this.diagonal = (float) Math.hypot(this.pageWidth, this.pageHeight);
        this.centerX = (int)((bounds.right + bounds.left) / 2.0F);
        this.centerY = (int)((bounds.bottom + bounds.top) / 2.0F);
        // If the tip's y equals the corner's, midY equals touchY and the pivotPoint formula
        // divides by zero; the 1 px nudge avoids that.
        if(this.dragPoint.y == (float)this.touchY) {
            this.dragPoint.y -= 1.0F;
        }

        // controlPoint and pivotPoint are where the perpendicular bisector of corner-to-tip meets
        // the corner's horizontal and vertical lines. Example: corner (0,800) and tip (300,500)
        // give mid (150,650), controlPoint (300,800) and pivotPoint (0,500).
        this.midX = (this.dragPoint.x + (float)this.touchX) / 2.0F;
        this.midY = (this.dragPoint.y + (float)this.touchY) / 2.0F;
        this.controlPoint.x = this.midX - ((float)this.touchY - this.midY) * ((float)this.touchY - this.midY) / ((float)this.touchX - this.midX);
        this.controlPoint.y = (float)this.touchY;
        this.pivotPoint.x = (float)this.touchX;
        this.pivotPoint.y = this.midY - ((float)this.touchX - this.midX) * ((float)this.touchX - this.midX) / ((float)this.touchY - this.midY);
        // startPoint sits half the corner-to-control distance past controlPoint: control 300 gives
        // 450. With the default ratio 2, cornerPoint mirrors this vertically: 500 − 300/2 gives y
        // 350.
        this.startPoint.x = this.controlPoint.x - ((float)this.touchX - this.controlPoint.x) / 2.0F;
        this.startPoint.y = (float)this.touchY;
        float ratio;
        // The centre clamp applies only when the corner lies exactly on the left or right bound
        // after int truncation.
        if(this.touchX == (int) bounds.left && (int)this.startPoint.x > this.centerX) {
            ratio = this.updateLeftCorner();
        } else if(this.touchX == (int)bounds.right && (int)this.startPoint.x < this.centerX) {
            ratio = this.updateRightCorner();
        } else {
            ratio = 2.0f;
        }

        this.cornerPoint.x = (float)this.touchX;
        this.cornerPoint.y = this.pivotPoint.y - ((float)this.touchY - this.pivotPoint.y) / ratio;
        // Example: corner (0,800), tip (300,500) and centre 360 give hypot(300,300) ≈ 424. A tip
        // past the centre subtracts its overshoot.
        if(this.touchX == (int)bounds.left) {
            if(this.dragPoint.x < (float)this.centerX) {
                this.curlWidth = (float) Math.hypot(this.dragPoint.x - (float)this.touchX, this.dragPoint.y - (float)this.touchY);
            } else {
                this.curlWidth = (float) Math.hypot((float)this.centerX - (float)this.touchX, this.dragPoint.y - (float)this.touchY);
                this.curlWidth -= this.dragPoint.x - (float)this.centerX;
            }
        } else if(this.dragPoint.x > (float)this.centerX) {
            this.curlWidth = (float) Math.hypot(this.dragPoint.x - (float)this.touchX, this.dragPoint.y - (float)this.touchY);
        } else {
            this.curlWidth = (float) Math.hypot((float)this.centerX - (float)this.touchX, this.dragPoint.y - (float)this.touchY);
            this.curlWidth -= (float)this.centerX - this.dragPoint.x;
        }

        // bezierPoint2 and bezierPoint4 are where the tip-to-control and tip-to-pivot lines meet
        // the chord from startPoint to cornerPoint. getIntersection returns new objects, so these
        // fields are replaced every frame.
        this.bezierPoint2 = this.getIntersection(this.dragPoint, this.controlPoint, this.startPoint, this.cornerPoint);
        this.bezierPoint4 = this.getIntersection(this.dragPoint, this.pivotPoint, this.startPoint, this.cornerPoint);
        // (P0 + 2·P1 + P2)/4 is the quadratic Bézier at t = 0.5, so bezierPoint1 and bezierPoint3
        // are the midpoints of the two curves.
        this.bezierPoint1.x = (this.startPoint.x + 2.0F * this.controlPoint.x + this.bezierPoint2.x) / 4.0F;
        this.bezierPoint1.y = (2.0F * this.controlPoint.y + this.startPoint.y + this.bezierPoint2.y) / 4.0F;
        this.bezierPoint3.x = (this.cornerPoint.x + 2.0F * this.pivotPoint.x + this.bezierPoint4.x) / 4.0F;
        this.bezierPoint3.y = (this.cornerPoint.y + 2.0F * this.pivotPoint.y + this.bezierPoint4.y) / 4.0F;
    }

    /**
     * Each colour pair is packed ARGB and is shared by two drawables with opposite orientations,
     * one per turn direction.
     */
    private void initShadows() {
        int[] backShadowColors = new int[] {3355443, -1338821837};
        this.leftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        this.leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        this.rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.leftFoldColors = new int[] {-15658735, 1118481};
        this.leftFoldShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.leftFoldColors);
        this.leftFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.rightFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.leftFoldColors);
        this.rightFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.shadowColors = new int[] {-2146365167, 1118481};
        this.rightShadowLight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.shadowColors);
        this.rightShadowLight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.leftEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.shadowColors);
        this.leftEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.shadowColors);
        this.topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.shadowColors);
        this.bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Intersects two lines in slope-intercept form, with the intercept written as (x1·y2 −
     * x2·y1)/(x1 − x2). Example: (0,0)–(2,2) and (0,2)–(2,0) give slopes 1 and −1, intercepts 0
     * and 2, and the point (1,1). Under float division a vertical line gives an infinite slope,
     * and parallel lines give a zero denominator.
     */
    public PointF getIntersection(PointF lineStart1, PointF lineEnd1, PointF lineStart2, PointF lineEnd2) {
        PointF result = new PointF();
        float slope1 = (lineEnd1.y - lineStart1.y) / (lineEnd1.x - lineStart1.x);
        float intercept1 = (lineStart1.x * lineEnd1.y - lineEnd1.x * lineStart1.y) / (lineStart1.x - lineEnd1.x);
        float slope2 = (lineEnd2.y - lineStart2.y) / (lineEnd2.x - lineStart2.x);
        float intercept2 = (lineStart2.x * lineEnd2.y - lineEnd2.x * lineStart2.y) / (lineStart2.x - lineEnd2.x);
        result.x = (intercept2 - intercept1) / (slope1 - slope2);
        result.y = slope1 * result.x + intercept1;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters. calcPoints fills the points, drawCurrentPage builds frontPath, and
        // drawFoldShadow clips with it and sets angle. drawShadows reuses backPath, and
        // drawBackFold reads angle and paints the flap over the shadow edges.
        if(this.nextPage != null) {
            canvas.drawColor(Color.TRANSPARENT);
            this.calcPoints();
            this.drawCurrentPage(canvas, this.currentPage, this.frontPath);
            this.drawFoldShadow(canvas, this.nextPage);
            this.drawShadows(canvas);
            this.drawBackFold(canvas, this.nextPage);
        } else {
            // With no next page, only the current page is drawn through the matrix. currentPage
            // must be non-null.
            int t = canvas.getSaveCount();
            canvas.save();
            if (this.matrix != null) {
                canvas.concat(this.matrix);
            }

            this.currentPage.draw(canvas);
            canvas.restoreToCount(t);
        }
    }

    public void init() {
        this.frontPath = new Path();
        this.backPath = new Path();
        this.initShadows();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each colour channel becomes 0.55·c + 80 and alpha becomes 0.2·a: a channel of 255 maps
        // to about 220 and 0 maps to 80.
        byte offset = 80;
        float scale = 0.55F;
        float alpha = 0.2F;
        colorMatrix.set(new float[] {
                scale, 0.0F, 0.0F, 0.0F, (float)offset, 0.0F, scale, 0.0F, 0.0F, (float)offset,
                0.0F, 0.0F, scale, 0.0F, (float)offset, 0.0F, 0.0F, 0.0F, alpha, 0.0F
        });
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
        this.backMatrix = new Matrix();
        this.matrix = new Matrix();
        this.flipScroller = new Scroller(this.getContext(), new AccelerateInterpolator());
        this.settleScroller = new Scroller(this.getContext(), new AccelerateDecelerateInterpolator());
        // Starts the tip slightly off the origin rather than at (0,0).
        this.dragPoint.x = 0.01F;
        this.dragPoint.y = 0.01F;
    }

    /**
     * Lifts a bottom corner and starts the opening move. Direction 0 takes the bottom-left corner
     * and moves the tip by (+100, −60); any other value takes the bottom-right corner and moves it
     * by (−100, −60). Example: bounds left 0 and bottom 800 put the tip at (12,780) with the end
     * at (112,720). currentPage and listener must be set.
     */
    public void startFlip(int direction) {
        RectF bounds = new RectF(0.0F, 0.0F, (float)this.currentPage.getIntrinsicWidth(), (float)this.currentPage.getIntrinsicHeight());
        this.matrix.mapRect(bounds);
        int dx;
        int dy;
        if (direction == 0)
        {
            this.touchX = (int)bounds.left;
            this.touchY = (int)bounds.bottom;
            this.forward = true;
            dx = 100;
            dy = -60;
            this.dragPoint.x = bounds.left + 12.0F;
            this.dragPoint.y = bounds.bottom - 20F;
            this.endX = (int)(this.dragPoint.x + dx);
            this.endY = (int)(this.dragPoint.y + dy);
        } else {
            this.touchX = (int)bounds.right;
            dx = -100;
            this.touchY = (int)bounds.bottom;
            this.forward = false;
            dy = -60;
            this.dragPoint.x = bounds.right - 12F;
            this.dragPoint.y = bounds.bottom - 20F;
            this.endX = (int)(this.dragPoint.x + dx);
            this.endY = (int)(this.dragPoint.y + dy);
        }
        // The scroll lasts 200 ms, and onSyncStart is called as soon as it begins.
        this.flipScroller.startScroll((int)this.dragPoint.x, (int)this.dragPoint.y, dx, dy, 200);
        this.listener.onSyncStart();
    }

    /**
     * The size and diagonal stored here are overwritten by calcPoints on the next curl frame.
     */
    public void setPageSize(int width, int height) {
        this.pageWidth = width;
        this.pageHeight = height;
        this.diagonal = (float) Math.hypot(this.pageWidth, this.pageHeight);
    }

    public void drawShadows(Canvas canvas)
    {
        // With the atan2 term at zero, cornerAngle is π/4 and 35.35 ≈ 25·√2, so the tip sits about
        // 25 px from dragPoint along each axis.
        double cornerAngle = 0.7853981633974483 - ((forward == true) ? Math.atan2(controlPoint.y - dragPoint.y, dragPoint.x - controlPoint.x) : Math.atan2(dragPoint.y - controlPoint.y, dragPoint.x - controlPoint.x));
        double offsetX = 35.35 * Math.cos(cornerAngle);
        double offsetY = 35.35 * Math.sin(cornerAngle);
        float tipX = (float)(dragPoint.x + offsetX);
        float tipY = (forward == true) ? (float)(dragPoint.y + offsetY) : (float)(dragPoint.y - offsetY);

        // Triangle from the tip through dragPoint and controlPoint to startPoint, bounding the
        // shadow along the edge on the control side.
        backPath.reset();
        backPath.moveTo(tipX, tipY);
        backPath.lineTo(dragPoint.x, dragPoint.y);
        backPath.lineTo(controlPoint.x, controlPoint.y);
        backPath.lineTo(startPoint.x, startPoint.y);
        backPath.close();

        GradientDrawable shadow;
        int left;
        int right;
        canvas.save();
        // XOR with frontPath leaves the view minus the curled area, and the intersect keeps only
        // the triangle, so the shadow falls just outside the curl.
        canvas.clipPath(frontPath, Region.Op.XOR);
        canvas.clipPath(backPath, Region.Op.INTERSECT);
        if(forward)
        {
            left = (int)controlPoint.x;
            right = (int)(controlPoint.x) + 25;
            shadow = rightShadowLight;
        } else {
            left = (int)(controlPoint.x - 25.0F);
            right = (int)(controlPoint.x) + 1;
            shadow = leftEdgeShadow;
        }
        // Rotating about controlPoint lines the 25 px strip up with the tip-to-control edge; the
        // strip reaches one diagonal above controlPoint.y.
        float controlDegrees = (float)Math.toDegrees(Math.atan2(dragPoint.x - controlPoint.x, controlPoint.y - dragPoint.y));

        canvas.rotate(controlDegrees, controlPoint.x, controlPoint.y);
        shadow.setBounds(left, (int)(controlPoint.y - (float)this.diagonal), right, (int)controlPoint.y);
        shadow.draw(canvas);
        canvas.restore();

        // Same scheme for the edge on the pivot side, with a 25 px horizontal strip rotated about
        // pivotPoint.
        backPath.reset();
        backPath.moveTo(tipX, tipY);
        backPath.lineTo(dragPoint.x, dragPoint.y);
        backPath.lineTo(pivotPoint.x, pivotPoint.y);
        backPath.lineTo(cornerPoint.x, cornerPoint.y);
        backPath.close();

        int top, bottom;
        float pivotDegrees;
        canvas.save();
        canvas.clipPath(frontPath, Region.Op.XOR);
        canvas.clipPath(backPath, Region.Op.INTERSECT);
        if(forward) {
            top = (int)(pivotPoint.y);
            bottom = (int)(pivotPoint.y + 25);
            shadow = topShadow;
        } else {
            top = (int)(pivotPoint.y - 25);
            bottom = (int)(pivotPoint.y + 1);
            shadow = bottomShadow;
        }

        pivotDegrees = (float)Math.toDegrees(Math.atan2(pivotPoint.y -  dragPoint.y, pivotPoint.x - dragPoint.x));
        canvas.rotate(pivotDegrees, pivotPoint.x, pivotPoint.y);
        // When pivotPoint is above the top, edgeY is lowered by pageHeight before the distance is
        // taken. If that distance exceeds the diagonal, the strip is shifted left by it.
        float edgeY = pivotPoint.y;
        if(pivotPoint.y < 0.0F) {
            edgeY -= (float)this.pageHeight;
        }

        int edgeLength = (int)Math.hypot((double)pivotPoint.x, (double)edgeY);
        if(edgeLength > (float)this.diagonal) {
            shadow.setBounds((int)(pivotPoint.x - 25.0F) - edgeLength, top, (int)(pivotPoint.x + this.diagonal) - edgeLength, bottom);
        } else {
            shadow.setBounds((int)(pivotPoint.x - (float)this.diagonal), top, (int)(pivotPoint.x), bottom);
        }

        shadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Keeps a reference to the caller's Matrix, so later changes to it affect drawing. pageBounds
     * is taken only here, so it is refreshed only when this is called again, as message 0 does.
     */
    public void setPageMatrix(Matrix matrix)
    {
        this.matrix = matrix;
        pageBounds = new RectF(0.0F, 0.0F, currentPage.getIntrinsicWidth(), currentPage.getIntrinsicHeight());
        this.matrix.mapRect(pageBounds);
    }

    /**
     * Each page's bounds start at the origin at intrinsic size, and the page matrix positions them
     * at draw time. A null nextPage makes onDraw draw the current page flat.
     */
    public void setPages(Drawable currentPage, Drawable nextPage)
    {
        this.currentPage = currentPage;
        this.nextPage = nextPage;
        if(this.currentPage != null) {
            this.currentPage.setBounds(0, 0, this.currentPage.getIntrinsicWidth(), this.currentPage.getIntrinsicHeight());
        }

        if(this.nextPage != null) {
            this.nextPage.setBounds(0, 0, this.nextPage.getIntrinsicWidth(), this.nextPage.getIntrinsicHeight());
        }
    }

    /**
     * Must be set before startFlip, which calls onSyncStart, and before a curl finishes, when
     * onSyncEnd is called.
     */
    public void setListener(SyncCallback callback) {
        this.listener = callback;
    }

    @Override
    public void computeScroll() {
        RectF region = new RectF(0.0F, 0.0F, (float)this.currentPage.getIntrinsicWidth(), (float)this.currentPage.getIntrinsicHeight());
        this.matrix.mapRect(region);
        int h;
        int w;
        super.computeScroll();
        // On the first frame the flip scroller reports progress, its position is taken and it is
        // aborted. The settle scroller then runs for 1000 ms to the bottom-right corner (forward)
        // or the bottom-left corner. Example: bounds (0,0,720,1280) and a tip at (40,1240) give a
        // move of (680,40).
        if(this.flipScroller.computeScrollOffset()) {
            float currentX = flipScroller.getCurrX();
            float currentY = flipScroller.getCurrY();
            this.dragPoint.x = currentX;
            this.dragPoint.y = currentY;
            postInvalidate();
            if(this.forward) {
                w = (int)(region.right - this.dragPoint.x);
                h = (int)(region.bottom - this.dragPoint.y);
                this.flipScroller.abortAnimation();
                this.settleScroller.startScroll((int)this.dragPoint.x, (int)this.dragPoint.y, w, h, 1000);
            } else {
                w = (int)(-(dragPoint.x - region.left));
                h = (int)(region.bottom - dragPoint.y);
                this.flipScroller.abortAnimation();
                this.settleScroller.startScroll((int)this.dragPoint.x, (int)this.dragPoint.y, w, h, 1000);
            }
        } else {
            if (this.settleScroller.computeScrollOffset()) {
                float currentX = settleScroller.getCurrX();
                float currentY = settleScroller.getCurrY();
                this.dragPoint.x = currentX;
                this.dragPoint.y = currentY;
                this.postInvalidate();
            } else {
                // A curl that ends back on its starting side leaves the pages unchanged. That is a
                // corner at x 0 with the tip in the left half, or a corner at pageWidth with the
                // tip in the right half.
                if ((touchX == 0 && dragPoint.x <= (float)(this.pageWidth / 2)) || (touchX == this.pageWidth && dragPoint.x > (float)(this.pageWidth / 2))) {
                    return;
                }
                // Promotes the next page and clears it, so later calls return early and onSyncEnd
                // runs once per curl.
                if (this.nextPage != null) {
                    this.currentPage = this.nextPage;
                    this.nextPage = null;
                    this.postInvalidate();
                    listener.onSyncEnd();
                } else {
                    return;
                }
            }
        }
    }

}
