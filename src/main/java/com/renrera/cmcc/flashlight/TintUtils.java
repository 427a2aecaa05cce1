/*
 * Tints an ImageView's drawable by giving the view its own mutable, compat-wrapped copy and
 * setting the tint on that copy.
 */
package com.renrera.cmcc.flashlight;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

public class TintUtils {
    // 复制一份独立的 Drawable, 染色时不影响其他共享同一状态的图片
    public static Drawable mutateDrawable(@NonNull Drawable drawable) {
        final Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            drawable = constantState.newDrawable();
        }
        // wrap lets DrawableCompat tint on older APIs and mutate keeps state private; with no
        // constant state the original itself is wrapped.
        return DrawableCompat.wrap(drawable).mutate();
    }

    /**
     * 染色
     *
     * @param originImage 原图片
     * @param color       颜色
     */
    public static void tintImage(ImageView originImage, int color) {
        Drawable drawable = mutateDrawable(originImage.getDrawable());
        originImage.setImageDrawable(drawable);
        DrawableCompat.setTint(drawable, color);
    }
}
