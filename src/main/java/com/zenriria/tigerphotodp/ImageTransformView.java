/*
 * Draws one bitmap that the user drags with one finger and zooms or turns with two. onTouch
 * converts the pointer data from a TouchTracker into changes to the offset, scale and rotation,
 * then calls invalidate; onDraw rebuilds the matrix from those three values on each draw. The
 * bitmap sits in a static field shared by all instances, while its width and height are captured
 * per instance in the constructor.
 */
package com.zenriria.tigerphotodp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ImageTransformView extends View implements View.OnTouchListener {

	public static Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private PointVector offset = new PointVector();
	private float scale = 1.0f;
	private float rotation = 0.0f; // In radians
	private TouchTracker touchTracker = new TouchTracker(2);

	private final int bitmapWidth;
	private final int bitmapHeight;

	public static void setBitmap(Bitmap bmp){
		bitmap = bmp;
	}


	public ImageTransformView(Context context, Bitmap bitmap) {
		super(context);

		ImageTransformView.bitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		setOnTouchListener(this);
	}

	private static float radiansToDegrees(float rad) {
		// Needed because Matrix.postRotate takes degrees; for example, pi radians gives 180.
		return (float) (rad * 180.0 / Math.PI);
	}

	private boolean initialized = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// The offset starts at the view center on the first draw, when the view's size is
			// known.
			if (!initialized) {
				final int w = getWidth();
				final int h = getHeight();
				offset.set(w / 2, h / 2);
				initialized = true;
			}

			final Paint paint = new Paint();

			matrix.reset();
			// Order matters: move the bitmap center to the origin, rotate and scale around it,
			// then move it to the offset, so the image pivots about its own center.
			matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
			matrix.postRotate(radiansToDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(offset.getX(), offset.getY());

			canvas.drawBitmap(bitmap, matrix, paint);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			touchTracker.update(event);
			if (touchTracker.getPointerCount() == 1) {
				offset.add(touchTracker.getMoveDelta(0));
			} else if (touchTracker.getPointerCount() == 2) {
				final PointVector vA = touchTracker.getVector(0, 1);
				final PointVector vB = touchTracker.getPreviousVector(0, 1);
				final float d1 = vA.length();
				final float d2 = vB.length();
				if (d2 != 0.0f) {
					// Scale follows the change in finger distance: 100 px apart moving to 150 px
					// multiplies scale by 1.5. A previous distance of zero is skipped to avoid
					// dividing by zero.
					scale *= d1 / d2;
				}
				// Rotation changes by the angle between the previous and current finger vectors.
				rotation -= PointVector.angleBetween(vA, vB);
			}

			invalidate();
		} catch (Throwable e) {
			/* ensure robustness */
		}
		// Returning true keeps this view receiving the rest of the gesture, even when an update
		// threw.
		return true;
	}

}
