/*
 * Keeps the sticker's pose as centre, angle and scale, and applyTransform rebuilds both children's
 * transforms from it, so every change must go through that method. The hit tests work from the
 * same pose: onSticker maps a touch back into the sticker's unrotated, unscaled frame, and
 * onPushView measures the touch's distance to the rotated corner. A touch the view accepts also
 * makes it the editor's selection through EditorActivity's statics, which relies on the view
 * carrying an Integer tag.
 */
package com.velrevik.stickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrevik.EditorActivity;
import com.velrevik.R;

/**
 * One sticker over the photo, with its push view: a handle at the sticker's corner. One finger
 * on the sticker moves it; one finger on the handle rotates and scales it about its centre.
 * Touches outside both fall through to the views below.
 */
public class SingleFingerView extends FrameLayout {

	/**
	 * The sticker image is always child 0 and the handle is child 1.
	 */
	ImageView mView, mPushView;
	// The sticker's centre, rotation in degrees and scale; its unscaled size.
	float centerX, centerY, angle, scale = 1;
	int stickerWidth, stickerHeight;
	float lastX, lastY;
	/**
	 * Set on ACTION_DOWN and kept for the rest of the gesture, so a drag that leaves the handle
	 * keeps rotating.
	 */
	boolean onPushView;

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = new ImageView(context);
		addView(mView);
		mPushView = new ImageView(context);
		mPushView.setImageResource(R.drawable.push_handle);
		addView(mPushView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the sticker at its own size; its first layout centres it in the photo area. */
	public void setDrawable(Drawable drawable) {
		mView.setImageDrawable(drawable);
		stickerWidth = drawable.getIntrinsicWidth();
		stickerHeight = drawable.getIntrinsicHeight();
		// The image keeps its unscaled size in layout. Scaling and rotation come only from view
		// properties, which pivot about the view's middle by default.
		mView.setLayoutParams(new LayoutParams(stickerWidth, stickerHeight));
		applyTransform();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first real size centres the sticker. Later resizes keep the position the user
		// gave it.
		if (oldw == 0 && oldh == 0) {
			centerX = w / 2f;
			centerY = h / 2f;
			applyTransform();
		}
	}

	public void setStickerAlpha(float alpha) {
		mView.setAlpha(alpha);
	}

	public void showPushView() {
		mPushView.setVisibility(View.VISIBLE);
	}

	public void hidePushView() {
		mPushView.setVisibility(View.INVISIBLE);
	}

	private void applyTransform() {
		// The translation puts the image's middle on the centre, and the rotation and scale pivot
		// about that middle.
		mView.setTranslationX(centerX - stickerWidth / 2f);
		mView.setTranslationY(centerY - stickerHeight / 2f);
		mView.setRotation(angle);
		mView.setScaleX(scale);
		mView.setScaleY(scale);
		float[] corner = corner();
		// The handle is centred on the corner by offsetting it by half its drawable's own size.
		mPushView.setTranslationX(corner[0] - mPushView.getDrawable().getIntrinsicWidth() / 2f);
		mPushView.setTranslationY(corner[1] - mPushView.getDrawable().getIntrinsicHeight() / 2f);
	}

	/** The sticker's bottom-right corner, rotated and scaled, where the handle sits. */
	private float[] corner() {
		double rad = Math.toRadians(angle);
		// Example: an 80x80 sticker at 90 degrees and scale 1.5 has dx = dy = 60, so the corner is
		// at the centre plus (-60, 60).
		float dx = scale * stickerWidth / 2f, dy = scale * stickerHeight / 2f;
		return new float[] { centerX + (float) (dx * Math.cos(rad) - dy * Math.sin(rad)),
				centerY + (float) (dx * Math.sin(rad) + dy * Math.cos(rad)) };
	}

	private boolean onSticker(float x, float y) {
		// Rotating the offset by minus the angle and dividing by the scale undoes the pose. At
		// angle 0 and scale 1, an 80-wide sticker takes touches within 40 of its centre each way.
		double rad = Math.toRadians(-angle);
		double dx = x - centerX, dy = y - centerY;
		double localX = (dx * Math.cos(rad) - dy * Math.sin(rad)) / scale;
		double localY = (dx * Math.sin(rad) + dy * Math.cos(rad)) / scale;
		return Math.abs(localX) <= stickerWidth / 2f && Math.abs(localY) <= stickerHeight / 2f;
	}

	private boolean onPushView(float x, float y) {
		float[] corner = corner();
		// The handle counts as hit anywhere within its drawable's full width of the corner, which
		// is wider than the drawn handle. A hidden handle is never hit.
		return mPushView.getVisibility() == View.VISIBLE
				&& Math.hypot(x - corner[0], y - corner[1]) <= mPushView.getDrawable()
						.getIntrinsicWidth();
	}

	/**
	 * Makes this sticker the editor's current one: EditorActivity.sfv and selectedPos, and the
	 * only one that shows its handle.
	 */
	private void select() {
		EditorActivity.sfv = this;
		// The tag must be an Integer, or this cast throws.
		EditorActivity.selectedPos = (Integer) getTag();
		for (SingleFingerView v : EditorActivity.viewsList)
			v.hidePushView();
		showPushView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onPushView = onPushView(x, y);
				// Returning false on DOWN lets the parent offer the gesture to the views beneath.
				// The handle is tested first, so a touch on the corner rotates rather than moves.
				if (!onPushView && !onSticker(x, y))
					return false;
				select();
				break;
			case MotionEvent.ACTION_MOVE:
				if (onPushView) {
					// The angle grows by the change in the finger's bearing from the centre, and
					// the scale by the ratio of its distances. Relative to the centre, going from
					// (40, 40) to (-60, 60) adds 90 degrees and multiplies the scale by 1.5.
					angle += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
							- Math.atan2(lastY - centerY, lastX - centerX));
					scale *= (float) (Math.hypot(x - centerX, y - centerY)
							/ Math.hypot(lastX - centerX, lastY - centerY));
				} else {
					centerX += x - lastX;
					centerY += y - lastY;
				}
				applyTransform();
				break;
		}
		// DOWN also records the position, so the first move is measured from where the touch
		// began.
		lastX = x;
		lastY = y;
		return true;
	}
}
