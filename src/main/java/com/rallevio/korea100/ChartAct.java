/*
 * Shows one statistic's history as a scrollable list of values and a line chart of up to
 * CHART_COUNT rows. onCreate reads the intent extras and starts runGetKorea100ChartData, which
 * fetches rows on a worker thread through EcosHelper and stores them in the shared list field. The
 * worker then signals handler, which builds the list adapter and draws the first chart window.
 * After that, each time scrolling stops, setChart redraws the chart starting from the first
 * visible row. Each row is an Object[] holding a period string, a Double value and, optionally, a
 * unit string.
 */
package com.rallevio.korea100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.rallevio.korea100.helper.ADHelper;
import com.rallevio.korea100.helper.EcosHelper;
import com.rallevio.korea100.util.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ChartAct extends BaseAct implements View.OnClickListener {
		
	/**
	 * Maximum number of rows plotted at once. It is static and not final, so every instance shares
	 * one value and any code can change it.
	 */
	public static int CHART_COUNT = 10;
	LinearLayout llProgress;
	/**
	 * Filled from the intent extras in onCreate; unit is the fallback unit for two-element rows in
	 * the adapter.
	 */
	String title, dataType, type, name, unit, value, cycle, url;
	TextView tvName, tvValue, tvCycle;
	LineChart chart;
	ListView lvValue;
	/**
	 * Assigned by the worker thread and read on the main thread by handler and the scroll
	 * listener; stays null until a fetch returns.
	 */
	ArrayList<Object[]> list;
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chart);
				
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		dataType = intent.getStringExtra("DATA_TYPE");
		type = intent.getStringExtra("TYPE");
		name = intent.getStringExtra("NAME");
		unit = intent.getStringExtra("UNIT");
		value = intent.getStringExtra("VALUE");
		cycle = intent.getStringExtra("CYCLE");
		url = intent.getStringExtra("URL");
		
		Log.i("URL", url);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setTitle(title);
		
		tvName = (TextView) findViewById(R.id.tv_name);
		tvValue = (TextView) findViewById(R.id.tv_value);
		tvCycle = (TextView) findViewById(R.id.tv_cycle);
		
		tvName.setText(name);
		tvValue.setText(value);
		tvCycle.setText(StringUtil.getCycle(this, cycle));
				
		lvValue = (ListView) findViewById(R.id.lv_value);
		lvValue.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// 스크로링 멈출때만 그래프 그린다.
				if( scrollState == SCROLL_STATE_IDLE ) {
					
					// Before a fetch has returned, or after it threw, there is nothing to plot, so
					// scrolling is ignored.
					if( list == null ) return;
					
					// The chart window always begins at the top visible row, so the chart follows
					// the list.
					int position = lvValue.getFirstVisiblePosition();

					// 차트에 가용할수 있도록 보이는 리스트가 충분하지 않으면 보이는 리스트로 그린다.
					int count = CHART_COUNT < (list.size()-position) ? CHART_COUNT : (list.size()-position);
														
					// Worked example: 15 rows with row 8 first visible gives count = min(10,
					// 15-8) = 7, plotting rows 8 to 14.
					setChart(position, count);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		// Starts with an empty chart until handler draws real data.
		initChart(name);
		
		llProgress = (LinearLayout) findViewById(R.id.ll_progress);
		// llProgress must be looked up first, because runGetKorea100ChartData makes it visible
		// immediately.
		runGetKorea100ChartData();	
		
		ADHelper.settingAdEx(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back. mi_home restarts MainAct in a fresh task that clears the back stack,
		// then closes this screen. Both cases still fall through to the superclass call.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.mi_home:
			Intent intent = new Intent(this, MainAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();				
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void initChart(String chartName) {
		
		chart = (LineChart) findViewById(R.id.chart);
		chart.clear();
	}
		
	/**
	 * Copies rows start to start+count-1 into dataSet in reverse order, so the row nearest the
	 * list top gets the highest x. For example, start=2 and count=3 gives dataSet [row4, row3,
	 * row2] at x = 0, 1, 2. xaxisLabels is kept parallel to the entries, so x index i maps to row
	 * label i.
	 */
	private void setChart(int start, int count) {
		
		// Locks on the chart object so two setChart calls cannot interleave their data and axis
		// updates.
		synchronized (chart) {
						
			final List<String> xaxisLabels = new ArrayList<String>();
	        List<Entry> valsComp1 = new ArrayList<Entry>();
	        
	        // 반듯이 역순으로 그려야 한다.
	        List<Object[]> dataSet = new ArrayList<Object[]>();
			for(int i=0; i<count; i++) {
				// If the window would run past the list, the method returns and leaves the old
				// chart in place.
				if( i >= list.size() ) return;
				dataSet.add(0, list.get(i+start));
			}
	        
	        for(int i=0; i<dataSet.size(); i++) {

	        	Object[] objs = dataSet.get(i);
	            String time = (String) objs[0];
	        	// objs[1] must be a Double; any other type makes this cast throw.
	        	double value = (Double) objs[1];
	        	
	        	// The x value is the position in dataSet, which the axis formatter below turns
	        	// back into a period label.
	        	valsComp1.add(new Entry(i, (float)value));	        
	            xaxisLabels.add(time);
	        }
	                
	        LineDataSet dataComp1 = new LineDataSet(valsComp1, name);
	        
	        LineData lineData = new LineData(dataComp1);
	        lineData.setValueTextSize(8f);
	 
	        Description desc = new Description();
	        desc.setText("");
	        chart.setDescription(desc);	        
	        
	        // 데이터 설정
	        chart.setData(lineData);
	        
	        // 그래프 다시 그림.
	        chart.invalidate();
	        	                
	        // 왼쪽 y축 표시
	        YAxis yAxis = chart.getAxisLeft();
	        yAxis.setTextSize(12f);
	         
	        // x축 설정
	        XAxis xAxis = chart.getXAxis();
	        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	        xAxis.setTextSize(12f);
	        // A granularity of 1 keeps ticks on whole x values, so each tick maps to exactly one
	        // label.
	        xAxis.setGranularity(1f);
	        xAxis.setDrawAxisLine(true);
	        xAxis.setDrawGridLines(true);
	                	     	        	        	                
	        // X축 포메터 
	        xAxis.setValueFormatter(new IAxisValueFormatter() {
	            @Override
	            public String getFormattedValue(float value, AxisBase axis) {
	            	
	            	// The axis can ask for values outside the data range, so negative values and
	            	// indexes past the last label return blank. The float is truncated, so 2.6
	            	// reads label 2; with 7 labels, 7.0 gives "".
	            	if( value < 0 ) {
	            		return "";
	            	}
	            	
	            	int index = (int) value;
	            	
	            	if( (xaxisLabels.size()-1) < index ) {
	            		return "";
	            	}
	                 	                
	                return StringUtil.parsePeriod(xaxisLabels.get(index));
	            }	
	        });	        
	               
	        // 오른쪽 y축 숨김
	        YAxis rYAxis = chart.getAxisRight();
	        rYAxis.setEnabled(false);        
		}
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so its messages run
	 * there. what 1 means the fetch succeeded and list is set; any other value shows the failure
	 * toast. The progress view is hidden in both cases.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what == 1) {
				
				lvValue.setAdapter(new ValueServiceAdapter(ChartAct.this, R.id.tv_name, list));
				
				// An empty result clears the chart. Otherwise the first window starts at row 0
				// with count = min(CHART_COUNT, size); for example, 4 rows gives count 4.
				if( list.size() == 0 ) {
					initChart(name);
				}
				else {					
					int count = CHART_COUNT < list.size() ? CHART_COUNT : list.size();
					setChart(0, count);
				}
			}
			else {
				Toast.makeText(ChartAct.this, R.string.msg_can_not_get_data, Toast.LENGTH_LONG).show();
			}
			
			llProgress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Shows progress, then fetches on a new thread. DATA_TYPE "XML" uses the value-service parser;
	 * any other value uses the Korea100 parser. Any exception sends what=-1.
	 */
	private void runGetKorea100ChartData() {
		
		llProgress.setVisibility(View.VISIBLE);
		
		Thread thread = new Thread() {
			public void run() {
				
				try
				{
					if( "XML".equals(dataType) ) {
						list = EcosHelper.getValueServiceChartData(url);
					}
					else {
						list = EcosHelper.getKorea100ChartData(url);									
					}
					
					// list is assigned before this message is sent, so handler reads the new rows.
					Message msg = handler.obtainMessage();
					msg.what = 1;	
					handler.sendMessage(msg);
				}
				catch(Exception e)
				{					
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		};
		
		thread.start();
	}
		
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Rows with 2 elements use the activity's unit; rows with 3 elements use their own unit in
	 * obj[2]. Rows of any other length show a null period and 0.
	 */
	private class ValueServiceAdapter extends ArrayAdapter<Object[]> {
		
		public ArrayList<Object[]> items;
		NumberFormat nf;

		public ValueServiceAdapter(Context context, int textViewResourceId,
				ArrayList<Object[]> items) {
			
			super(context, textViewResourceId, items);
			
			nf = NumberFormat.getNumberInstance();
			
	        this.items = items;
            
            // Shows at least 3 and at most 4 fraction digits. In a locale with comma grouping,
            // 1234.5 becomes "1,234.500" and 1.23456 becomes "1.2346".
            nf.setMinimumFractionDigits(3);
            nf.setMaximumFractionDigits(4);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row view on every call and does not reuse convertView.
            View v = vi.inflate(R.layout.list_item_chart, null);
            
            Object[] obj = items.get(position);
            
            String period = null;
            double number = 0;
            String unit = null;
            
            if( obj.length == 2 ) {
                period = (String) obj[0];
            	number = (Double) obj[1];
            	unit = ChartAct.this.unit;
            }
            else if( obj.length == 3 ) {
                period = (String) obj[0];
            	number = (Double) obj[1];
            	unit = (String) obj[2];
            	
            } 
            
            TextView tvCycle = (TextView) v.findViewById(R.id.tv_cycle);
            TextView tvValue = (TextView) v.findViewById(R.id.tv_value);
            TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);

            tvCycle.setText(StringUtil.parsePeriod(period));
            tvValue.setText(nf.format(number));
            tvUnit.setText(unit);
                
            return v;
		}		
	}	
}
