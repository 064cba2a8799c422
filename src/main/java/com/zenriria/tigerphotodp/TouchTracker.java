package com.zenriria.tigerphotodp;

import android.view.MotionEvent;

/**
 * Follows up to a given number of fingers between touch events, so a view can tell how they moved
 * since the last event.
 */
public class TouchTracker {

	private final PointVector[] current, previous;
	private int pointerCount = 0;

	public TouchTracker(int maxPointers) {
		current = new PointVector[maxPointers];
		previous = new PointVector[maxPointers];
	}

	public void update(MotionEvent event) {
		final int action = event.getActionMasked();
		final int count = Math.min(event.getPointerCount(), current.length);
		// A finger that goes down or up changes the indexes, so only a move within the same
		// fingers counts as movement.
		final boolean moved = action == MotionEvent.ACTION_MOVE && count == pointerCount;
		for (int i = 0; i < count; i++) {
			PointVector point = new PointVector(event.getX(i), event.getY(i));
			previous[i] = moved ? current[i] : point;
			current[i] = point;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL)
			pointerCount = 0;
		else
			pointerCount = count;
	}

	public int getPointerCount() {
		return pointerCount;
	}

	public PointVector getMoveDelta(int index) {
		return new PointVector(current[index].getX() - previous[index].getX(), current[index].getY() - previous[index].getY());
	}

	// From finger a to finger b now, and at the last event.
	public PointVector getVector(int a, int b) {
		return new PointVector(current[b].getX() - current[a].getX(), current[b].getY() - current[a].getY());
	}

	public PointVector getPreviousVector(int a, int b) {
		return new PointVector(previous[b].getX() - previous[a].getX(), previous[b].getY() - previous[a].getY());
	}
}
