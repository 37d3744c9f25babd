/*
 * Draws a looping two-dot loading indicator from a ValueAnimator that runs from -1 to 1 over 1500
 * ms. The first onDraw sizes the dots from the width and calls start(), which creates a fresh
 * animator and, unless stop() was called, posts restart to call start() again after one duration.
 * onDraw positions and sizes both circles from the animator's current value and invalidates itself
 * while the animator runs. Attaching to a window restarts the loop if it was already initialised,
 * and detaching removes the pending restart.
 */
package com.yalantis.phoenix.refresh_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TLoading extends View {
	private ValueAnimator valueAnimator;
	private int color1 = Color.parseColor("#ffAAAAAA");
	private int color2 = Color.parseColor("#ff666666");
	/**
	 * Set on the first draw, because the width needed for R is only known after layout.
	 */
	private boolean init = false;
	private float numb = 0;
	private boolean stop = false;
	/**
	 * Dot radius, width / 8; a width of 80 gives 10, and dot centres then move between x 10 and
	 * 70.
	 */
	private int R = 0;
	private Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler();
	private final Runnable restart = new Runnable() {
		@Override
		public void run() {
			start();
			invalidate();
		}
	};

	public TLoading(Context context) {
		super(context);
		paint1.setColor(color1);
		paint2.setColor(color2);
	}

	public TLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1.setColor(color1);
		paint2.setColor(color2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!init) {
			init = true;
			R = getWidth() / 8;
			start();
		}

		numb = (float) valueAnimator.getAnimatedValue();

		// With width 80 and R 10 the span is 60: at -1 the dark dot is at x 10 and the light one
		// at 70, they meet at 40 when the value is -0.5 and have swapped ends at 0; the else
		// branch mirrors this, meeting at 0.5 and returning to the start at 1.
		if (numb < 0) {
			canvas.drawCircle(R + (getWidth() - R * 2)
							* (1 - Math.abs(numb)),
					getHeight() / 2,
					R - 5, paint2);

			// Drawn second so it sits on top; its radius is R minus 5 times the distance of
			// |value| from 0.5, so it is R where the dots cross and R - 2.5 at the ends.
			canvas.drawCircle(R + (getWidth() - R * 2)
							* Math.abs(numb),
					getHeight() / 2,
					R - (float) Math.abs((Math.abs(numb) - 0.5)) * 5, paint1);
		} else {
			canvas.drawCircle(R + (getWidth() - R * 2)
							* (1 - Math.abs(numb - 1)),
					getHeight() / 2,
					R - 5, paint1);

			canvas.drawCircle(R + (getWidth() - R * 2)
							* Math.abs(numb - 1),
					getHeight() / 2,
					R - (float) Math.abs((Math.abs(numb) - 0.5)) * 5, paint2);
		}
		// Redrawing stops when the animator ends; the restart runnable's invalidate() resumes it.
		if (valueAnimator.isRunning()) {
			invalidate();
		}
	}

	public void start() {
		valueAnimator = getValueAnimator();
		if (!stop) {
			// Each start() schedules the next one, which chains the 1500 ms cycles.
			handler.postDelayed(restart, valueAnimator.getDuration());
		}
	}

	public void stop() {
		// Only prevents the next repost; the current animator still plays out.
		stop = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (init) {
			handler.removeCallbacks(restart);
			// Removing first keeps at most one restart pending.
			handler.post(restart);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(restart);
		super.onDetachedFromWindow();
	}

	private ValueAnimator getValueAnimator() {
		ValueAnimator defaultAnimator = ValueAnimator.ofFloat(-1, 1);
		defaultAnimator.setDuration(1500);
		defaultAnimator.setInterpolator(new LinearInterpolator());
		defaultAnimator.start();
		return defaultAnimator;
	}

}
