/*
 * A Glide bitmap transformation that rounds an image's corners and then draws a rounded border of
 * fixed color and width over the result. The constructor builds one anti-aliased stroke Paint and
 * precomputes half the stroke width, and transform reuses both on every call. The cache key comes
 * from ID_BYTES plus radius, width and color. equals and hashCode compare those same three values,
 * so instances with equal values count as the same transformation.
 */
package app.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 实现圆角和边框 的转换类
 *
 */
public class StrokeTransformation extends BitmapTransformation {

    /**
     * 加个独一无二的包名，来区别其他图片转换， 并且这个字段不能改变。
     */
    public static final byte[] ID_BYTES = "com.meizu.cloud.app.utils.imageutils.transformation.StrokeTransformation".getBytes(CHARSET);

    /**
     * paint and halfStroke are derived in the constructor, so assigning these fields later changes
     * the cache key and equality but not the drawn border.
     */
    public int roundRadius;
    public float strokeWidth;
    public int color;

    public Paint paint;
    public float halfStroke;

    public StrokeTransformation(int roundRadius, int strokeWidth, int color) {
        // A zero or negative radius makes checkArgument throw IllegalArgumentException.
        Preconditions.checkArgument(roundRadius > 0, "mRoundRadius must be greater than 0.");
        this.roundRadius = roundRadius;
        this.strokeWidth = strokeWidth;
        this.color = color;

        paint = new Paint();
        paint.setColor(this.color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);

        // A stroke is centred on its path, so the border rectangle is inset by half the width to
        // keep the whole stroke inside the bitmap. For example, width 4 on a 100x100 image gives
        // the rectangle 2..98.
        halfStroke = (float) strokeWidth / 2;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The three values follow ID_BYTES as packed bytes: int, float and int take 4 bytes each,
        // 12 in all.
        messageDigest.update(ID_BYTES);
        // The cache key covers ID_BYTES, roundRadius, strokeWidth and color. equals and hashCode
        // rely on the same fields, so all three must change together.
        messageDigest.update(ByteBuffer.allocate(12).putInt(roundRadius).putFloat(strokeWidth).putInt(color).array());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap result = TransformationUtils.roundedCorners(pool, toTransform, roundRadius);

        Canvas canvas = new Canvas(result);

        // The border rectangle is sized from the source bitmap, not from outWidth and outHeight.
        RectF rectF = new RectF(halfStroke, halfStroke, toTransform.getWidth() - halfStroke,
                toTransform.getHeight() - halfStroke);
        canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
        // Detaches the result from the canvas so the canvas no longer draws into the bitmap being
        // returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StrokeTransformation
                && ((StrokeTransformation) obj).roundRadius == this.roundRadius
                && ((StrokeTransformation) obj).strokeWidth == this.strokeWidth
                && ((StrokeTransformation) obj).color == this.color;
    }

    @Override
    public int hashCode() {
        // Chains the same three fields that equals compares onto a fixed seed with Glide's
        // Util.hashCode, so equal instances hash alike.
        return Util.hashCode(282261344, Util.hashCode(roundRadius, Util.hashCode(strokeWidth, Util.hashCode(color))));
    }

}
