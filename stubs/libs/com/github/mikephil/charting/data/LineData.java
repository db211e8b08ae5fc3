// Stand-in for the chart library (not served here): keeps what the app hands it; no renderer, draws nothing.
package com.github.mikephil.charting.data;

public class LineData {
	private final LineDataSet[] dataSets;
	private float valueTextSize;

	public LineData(LineDataSet... dataSets) {
		this.dataSets = dataSets;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public LineDataSet getDataSetByIndex(int index) {
		return dataSets[index];
	}
}
