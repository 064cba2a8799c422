package com.zenriria.tigerphotodp;

/**
 * A point on the screen, or the vector between two points.
 */
public class PointVector {

	private float x, y;

	public PointVector() {
	}

	public PointVector(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void add(PointVector v) {
		x += v.x;
		y += v.y;
	}

	public float length() {
		return (float) Math.hypot(x, y);
	}

	/**
	 * The angle in radians that turns a into b, between -PI and PI.
	 */
	public static float angleBetween(PointVector a, PointVector b) {
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		if (angle > Math.PI)
			angle -= 2 * Math.PI;
		else if (angle < -Math.PI)
			angle += 2 * Math.PI;
		return (float) angle;
	}
}
