package app.widget.button.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A determinate progress ring: an arc of the given stroke and colour inside the bounds (a square of
 * side size unless set otherwise), from the start angle over the sweep angle, in degrees clockwise
 * from 3 o'clock. Reversed, the arc is mirrored top to bottom.
 */
public class ArcDrawable extends Drawable {
    public final Paint paint;
    public final RectF oval = new RectF();
    public final int size;
    public int strokeWidth;
    public float startAngle;
    public float sweepAngle;
    public boolean reverse;

    public ArcDrawable(int size, int strokeWidth, int color) {
        this.size = size;
        this.strokeWidth = strokeWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is centred on the oval, so the oval is inset by half of it to stay inside.
        float half = strokeWidth / 2.0F;
        oval.set(getBounds());
        oval.inset(half, half);
        float start = reverse ? -startAngle : startAngle;
        float sweep = reverse ? -sweepAngle : sweepAngle;
        canvas.drawArc(oval, start, sweep, false, paint);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        invalidateSelf();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
