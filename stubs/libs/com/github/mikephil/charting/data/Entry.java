// Stand-in for the chart library (not served here): keeps what the app hands it; no renderer, draws nothing.
package com.github.mikephil.charting.data;

public class Entry {
	private final float x;
	private final float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getY() {
		return y;
	}
}
