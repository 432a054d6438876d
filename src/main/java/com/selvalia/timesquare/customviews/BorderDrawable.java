package com.selvalia.timesquare.customviews;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A transparent toolbar background that can draw a thin white line along its bottom edge. The
 * line's opacity is the border alpha. Java, so callers can use both borderAlpha = x and
 * setBorderAlpha(x).
 */
public class BorderDrawable extends android.graphics.drawable.Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float borderWidth = Resources.getSystem().getDisplayMetrics().density;
	private boolean showBorderBottom = false;

	public BorderDrawable() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	public int getBorderAlpha() {
		return paint.getAlpha();
	}

	public void setBorderAlpha(int borderAlpha) {
		paint.setAlpha(borderAlpha);
		invalidateSelf();
	}

	public void showBorderBottom(boolean show) {
		showBorderBottom = show;
		invalidateSelf();
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (showBorderBottom) {
			Rect bounds = getBounds();
			canvas.drawRect(bounds.left, bounds.bottom - borderWidth, bounds.right, bounds.bottom, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		setBorderAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
