/*
 * Cycles an ImageView through four loading pictures, swapping the picture halfway through each
 * two-part Rotate3dAnimation. start() shows the first picture and runs the first 300 ms half. When
 * that half ends, DisplayNextView posts SwapViews, which starts the second 300 ms half and sets
 * the next picture; when that ends, RestartListener waits 150 ms and RestartRunnable calls next()
 * to repeat. picIndex and isRunning are shared by all these callbacks. stop() only clears the
 * flag, so the loop ends once the running half, and any second half it triggers, has finished.
 */
package com.yalantis.phoenix.refresh_view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.yalantis.phoenix.R;

public class Rotate3dAnimationHelper {

	private ImageView image;
	/**
	 * 25 dp in pixels, fixed in the constructor and passed as the third and fourth constructor
	 * arguments of every Rotate3dAnimation; density 2.0 gives 50.
	 */
	public int halfLength;
	private static int[] LOADING_PICS = {
		R.drawable.loading_dropdown2_0,
		R.drawable.loading_dropdown2_1,
		R.drawable.loading_dropdown2_2,
		R.drawable.loading_dropdown2_3,
	};

	boolean isRunning = false;
	/**
	 * Index of the picture SwapViews shows next; start() leaves it at 1 and next() wraps it modulo
	 * 4, so it stays in 0..3.
	 */
	int picIndex = 0;

	Rotate3dAnimation rotation1 = null;
	Rotate3dAnimation rotation2 = null;

	public Rotate3dAnimationHelper(ImageView imageView) {
		this.image = imageView;
		float density = imageView.getResources().getDisplayMetrics().density;
		this.halfLength = (int) (25.0f * density);
	}

	public void start() {
		// Without this guard a second start() would reset picIndex and stack a new animation on
		// the running loop.
		if (isRunning) {
			return;
		}

		// Drops any fill-after state left on the view by a previous run before the loop begins
		// again.
		image.clearAnimation();
		isRunning = true;
		picIndex = 0;
		image.setImageResource(LOADING_PICS[picIndex]);
		applyRotation(0, 90);
		picIndex++;
	}

	private void next() {
		if (!isRunning) {
			return;
		}
		// Shows the picture SwapViews displayed last, so the first half starts on the same image
		// before advancing; picIndex 3 shows picture 3 and wraps to 0.
		image.setImageResource(LOADING_PICS[picIndex]);
		applyRotation(0, 90);
		picIndex++;
		picIndex = picIndex % LOADING_PICS.length;
	}

	public void stop() {
		if (!isRunning) {
			return;
		}
		isRunning = false;
	}

	private void applyRotation(float start, float end) {
		rotation1 = new Rotate3dAnimation(start, end, halfLength, halfLength,
				0.0f, true);
		rotation1.setDuration(300);
		// Keeps the end state of the first half on screen until SwapViews replaces this animation
		// with the second half.
		rotation1.setFillAfter(true);
		rotation1.setInterpolator(new AccelerateInterpolator());
		rotation1.setAnimationListener(new DisplayNextView());
		image.startAnimation(rotation1);
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			// Posting starts the next animation after this listener callback has returned, not
			// from inside it.
			image.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	private final class SwapViews implements Runnable {

		public void run() {
			rotation2 = new Rotate3dAnimation(90, 0, halfLength, halfLength,
					0.0f, false);
			rotation2.setDuration(300);
			rotation2.setFillAfter(true);
			rotation2.setInterpolator(new DecelerateInterpolator());
			rotation2.setAnimationListener(new RestartListener());
			image.startAnimation(rotation2);
			// The new picture is set right as the second half begins, so it appears on the
			// returning half.
			image.setImageResource(LOADING_PICS[picIndex]);
		}

	}

	private final class RestartListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			if (isRunning) {
				// A stopped helper does not reschedule, which is what ends the loop; otherwise it
				// pauses 150 ms between pictures.
				image.postDelayed(new RestartRunnable(), 150);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	private final class RestartRunnable implements Runnable {

		public void run() {
			if (!isRunning) {
				return;
			}
			next();
		}
	}

}
