/*
 * A ring view: setProgress keeps the degrees between 0 and 360 and redraws, and onDraw paints a
 * full dark-gray circle, then a white arc of that many degrees starting at the top.
 */
package cn.prinovia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, given in degrees (0 to 360).
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setProgress(int degrees) {
		// -5 becomes 0, and 400 becomes 360.
		progress = Math.max(0, Math.min(360, degrees));
		invalidate();
	}

	public void incrementProgress() {
		// Each call adds one degree; at 360 further calls change nothing.
		setProgress(progress + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = paint.getStrokeWidth();
		// The ring is inset by the stroke width, so the stroke, which is centered on the path,
		// stays inside the view.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(bounds, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		// -90 degrees is the top of the circle, and a positive sweep runs clockwise, so 90 fills
		// the top-right quarter.
		canvas.drawArc(bounds, -90, progress, false, paint);
	}
}
