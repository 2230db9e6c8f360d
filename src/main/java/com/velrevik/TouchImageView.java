/*
 * One Matrix holds the image's whole transform. fitImage resets it to a centred fit whenever the
 * bitmap or the view size changes. The scale detector multiplies zooms into it about the fingers'
 * focus, and moves with a single pointer add translations. last holds the previous pointer
 * position and is updated after every event, so each move pans by the step since the one before.
 */
package com.velrevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its picture fitted and centred; two fingers zoom it about their focus and one finger
 * pans it.
 */
public class TouchImageView extends ImageView {

	/**
	 * Fitting, zooming and panning all share this matrix, and each change is pushed with
	 * setImageMatrix.
	 */
	Matrix matrix = new Matrix();
	PointF last = new PointF();
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix has an effect only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// Before the first layout the size is zero, so fitting waits for onSizeChanged. Either
		// call order ends up fitted.
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		// For example, a 200x100 bitmap in a 400x400 view is scaled by 2 to 400x200 and moved down
		// 100 to centre it.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so a pinch is tracked alongside the pan handling
		// below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// During a pinch there are two pointers, so only the detector changes the matrix.
				if (event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					setImageMatrix(matrix);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The pan goes on from the finger that stays.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(stays), event.getY(stays));
				return true;
		}
		// Every other event, ACTION_DOWN included, moves the anchor to the first pointer, so the
		// next move is measured from here.
		last.set(event.getX(), event.getY());
		return true;
	}
}
