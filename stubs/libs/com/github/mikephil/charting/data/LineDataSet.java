// Stand-in for the chart library (not served here): keeps what the app hands it; no renderer, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
	private final List<Entry> entries;
	private final String label;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public int getEntryCount() {
		return entries.size();
	}

	public Entry getEntryForIndex(int index) {
		return entries.get(index);
	}
}
