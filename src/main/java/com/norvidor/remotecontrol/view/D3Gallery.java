package com.norvidor.remotecontrol.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery that turns the items beside the selected one away from the viewer and moves them back,
 * so the row looks like a 3D carousel.
 */
public class D3Gallery extends Gallery {
	private static final int MAX_ROTATION = 50;
	private static final int MAX_DEPTH = 120;
	private final Camera mCamera = new Camera();

	public D3Gallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public D3Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int width = Math.max(child.getWidth(), 1);
		// -1 .. 1: how far the item is from the centre, in item widths.
		float offset = Math.max(-1f, Math.min(1f, (childCenter - center) / (float) width));
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, Math.abs(offset) * MAX_DEPTH);
		mCamera.rotateY(-offset * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
