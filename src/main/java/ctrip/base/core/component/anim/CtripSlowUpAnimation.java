/*
 * Slides a view's content upward by moving its top padding from 0 to minus its measured height,
 * accelerating over the duration. The height is read once in the constructor, so the view must be
 * measured before the animation is built, and the last frame sets exactly minus that height.
 */
package ctrip.base.core.component.anim;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * 慢慢调高的动画 （作用:像页面提供一个Padding）
 */
public class CtripSlowUpAnimation extends Animation {

	private View view;
	private int height;

	public CtripSlowUpAnimation(int durationMillis, View view) {
		setDuration(durationMillis);
		Interpolator interpolator = new AccelerateInterpolator(
				2.5f);
		setInterpolator(interpolator);

		this.view = view;
		height = view.getMeasuredHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.f) {
			view.setPadding(0, (int) (-height * interpolatedTime), 0, 0);
		} else {
			view.setPadding(0, -height, 0, 0);
		}
	}
}
