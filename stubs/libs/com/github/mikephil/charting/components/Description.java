// Stand-in for the chart library (not served here): keeps what the app hands it; no renderer, draws nothing.
package com.github.mikephil.charting.components;

public class Description {
	private String text = "";

	public void setText(String text) {
		this.text = text;
	}
}
