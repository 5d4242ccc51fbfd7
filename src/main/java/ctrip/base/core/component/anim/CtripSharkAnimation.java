/*
 * Rotates a view back and forth once per repeat. applyTransformation maps the interpolated time to
 * an angle that swings to minus the maximum, across to plus it, then back to zero, and pivots the
 * rotation on the view's measured center. The limit defaults to 20 degrees and can be changed with
 * setRotateDegree.
 */
package ctrip.base.core.component.anim;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *摇晃效果动画
 */
public class CtripSharkAnimation extends Animation {
	private float mRotateDegree = 20f;

	private View view;

	/**
	 * @param durationMillis
	 *            动画时间
	 * @param repeatCount
	 *            重复次数
	 */
	public CtripSharkAnimation(View view, int durationMillis, int repeatCount) {
		setDuration(durationMillis);
		setRepeatCount(repeatCount);

		this.view = view;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	/**
	 * 设置摇晃的最大幅度 ,顺时针摇晃幅度为mRotateDegree,逆时针摇晃幅度为-mRotateDegree
	 */
	public void setRotateDegree(float rotateDegree) {
		mRotateDegree = rotateDegree;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		Matrix matrix = t.getMatrix();

		float degree = 0f;
		// The angle is piecewise linear in time. With 20 degrees, time 0.125 gives (1 - 0.5) * -20
		// = -10, time 0.5 gives 0.5 * 40 - 20 = 0, time 0.75 gives 20, and time 1.0 gives 20 - 20
		// = 0 again.
		if (interpolatedTime <= 0.25f) {
			// 从初始状态旋转到-mRotateDegree
			degree = (1.0f - (0.25f - interpolatedTime) / 0.25f)
					* -mRotateDegree;
		} else if (interpolatedTime <= 0.75f) {
			// 从-mRotateDegree旋转到mRotateDegree
			degree = (1.0f - 1.0f * (0.75f - interpolatedTime) / 0.5f)
					* (mRotateDegree * 2) + -1.0f * mRotateDegree;
		} else {
			// 恢复初始状态
			degree = mRotateDegree - (1.0f - (1.0f - interpolatedTime) / 0.25f)
					* mRotateDegree;
		}
		matrix.setRotate(degree);
		// 以视图中心为旋转中心
		matrix.preTranslate(-view.getMeasuredWidth() * 1 / 2, -view.getMeasuredHeight() * 1 / 2);
		matrix.postTranslate(view.getMeasuredWidth() * 1 / 2, view.getMeasuredHeight() * 1 / 2);
	}
}
