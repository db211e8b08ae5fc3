// Stand-in for the chart library (not served here): keeps what the app hands it; no renderer, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
	private boolean enabled = true;
	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;
	private float textSize = 10f;
	private float granularity = 1f;
	private IAxisValueFormatter valueFormatter;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/**
	 * Gives null until a formatter is set, unlike the library, which then supplies its default
	 * formatter.
	 */
	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
