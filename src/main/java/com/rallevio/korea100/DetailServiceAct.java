/*
 * Lists the items of one statistic table. onCreate shows the table's name and count extras, then
 * runGetDetailService fetches its XML on a worker thread through EcosHelper.getDetailService.
 * XPath splits the rows by GRP_CODE into list (Group1, which is displayed) and the static
 * groupList2 (Group2). Handler then shows the real count and sets the adapter. Tapping a row
 * builds a value-service URL from that row's fields. If there are no Group2 rows, it opens
 * ChartAct with DATA_TYPE "XML"; otherwise it opens DetailServiceGroupAct with the name and URL.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.rallevio.korea100.helper.ADHelper;
import com.rallevio.korea100.helper.EcosHelper;
import com.rallevio.korea100.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetailServiceAct extends BaseAct {

	String code, name, cnt;
	LinearLayout llProgress;
	ListView lvService;
	/**
	 * Group1 rows, assigned on the worker thread. Click positions index into it because the
	 * adapter is built from the same list.
	 */
	ArrayList<Node> list;
	Document docService;
	LinkedList<ArrayList<Node>> linkedList = new LinkedList<ArrayList<Node>>(); 
	/**
	 * Static, so it holds the Group2 rows from the most recent fetch of any instance. It is
	 * replaced on every fetch and read by the click listener and the adapter.
	 */
	public static ArrayList<Node> groupList2;
	TextView tvName, tvCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.statistics_service);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.statistics_service);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		code = intent.getStringExtra("CODE");
		name = intent.getStringExtra("NAME");
		// cnt is shown only until a successful fetch replaces it with the actual row count.
		cnt = intent.getStringExtra("CNT");

		tvName = (TextView) findViewById(R.id.tv_name);
		tvCnt = (TextView) findViewById(R.id.tv_cnt);

		tvName.setText(name);
		tvCnt.setText(cnt);

		llProgress = (LinearLayout) findViewById(R.id.ll_progress);
		lvService = (ListView) findViewById(R.id.lv_service);
		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Node node = list.get(position);

				String code = StringUtil.getChildNodeValue(node, "STAT_CODE");
				String item1 = StringUtil.getChildNodeValue(node, "ITEM_CODE");
				String name = StringUtil.getChildNodeValue(node, "ITEM_NAME");

				String startTime = StringUtil.getChildNodeValue(node, "START_TIME");
				String endTime = StringUtil.getChildNodeValue(node, "END_TIME");
				String cycle = StringUtil.getChildNodeValue(node, "CYCLE");

				// A row without END_TIME gets an end derived from its cycle. For the daily cycle,
				// the start is always recomputed from the end, matching the period the adapter
				// displays.
				if (endTime == null)
					endTime = EcosHelper.getEndTimeByCycle(cycle);
				if ("DD".equals(cycle))
					startTime = EcosHelper.getStartTimeByCycleDD(endTime);

				// Fills the $$…$$ placeholders of the URL template. Each substituted value must be
				// non-null, since String.replace rejects a null replacement.
				String url = EcosHelper.valueServiceUrl
						.replace("$$LANG$$", EcosHelper.LANG)
						.replace("$$CODE1$$", code)
						.replace("$$CYCLE$$", cycle)
						.replace("$$STIME$$", startTime)
						.replace("$$ETIME$$", endTime)
						.replace("$$CODE2$$", item1);

				// With no Group2 rows, the item can be charted directly; otherwise the Group2
				// selection step comes first.
				if( groupList2.size() == 0 ) {

					Intent in = new Intent(DetailServiceAct.this, ChartAct.class);

					in.putExtra("TITLE", DetailServiceAct.this.name);
					in.putExtra("DATA_TYPE", "XML");
					in.putExtra("TYPE", "");
					in.putExtra("NAME", name);
					in.putExtra("UNIT", "");
					// The chart header shows the requested period instead of a single value.
					in.putExtra("VALUE", startTime + " ~ " + endTime);
					in.putExtra("CYCLE", cycle);
					in.putExtra("URL", url);

					startActivity(in);
				}
				else {
					Intent in = new Intent(DetailServiceAct.this, DetailServiceGroupAct.class);

					in.putExtra("NAME", name);
					in.putExtra("URL", url);

					startActivity(in);
				}
			}
		});

		runGetDetailService();

		ADHelper.settingAdEx(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				// Replaces the count from the intent with the number of Group1 rows actually
				// fetched.
				tvCnt.setText(String.valueOf(list.size()));
				lvService.setAdapter(new DetailServiceAdapter(DetailServiceAct.this,
						0, list));
			} else {
				Toast.makeText(DetailServiceAct.this, R.string.msg_can_not_get_data,
						Toast.LENGTH_LONG).show();
			}

			llProgress.setVisibility(View.GONE);
		}
	};

	private void runGetDetailService() {

		llProgress.setVisibility(View.VISIBLE);

		Thread thread = new Thread() {
			public void run() {

				try {
					Document docService = EcosHelper.getDetailService(code);
					
					// 그룹1
					XPath xpathGroup1 = XPathFactory.newInstance().newXPath();
					// Selects every row element in the document whose GRP_CODE child text is
					// exactly Group1.
					XPathExpression exprGroup1 = xpathGroup1
							.compile("//row[GRP_CODE='Group1']");
					
					list = new ArrayList<Node>();					
					NodeList nodegroup1 = (NodeList) exprGroup1.evaluate(docService, XPathConstants.NODESET);
					for( int i=0; i<nodegroup1.getLength(); i++ ) {
						
						Node group = nodegroup1.item(i);						
						list.add(group);						
					}					
					
					// 그룹2
					XPath xpathGroup2 = XPathFactory.newInstance().newXPath();
					XPathExpression exprGroup2 = xpathGroup2
							.compile("//row[GRP_CODE='Group2']");
					
					// groupList2 is filled before the success message is sent, so the adapter and
					// click handler see it.
					groupList2 = new ArrayList<Node>();					
					NodeList nodegroup2 = (NodeList) exprGroup2.evaluate(docService, XPathConstants.NODESET);
					for( int i=0; i<nodegroup2.getLength(); i++ ) {
						
						Node group = nodegroup2.item(i);						
						groupList2.add(group);						
					}		
					Log.i("GROUP2", "Size : " + groupList2.size());
										
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		};

		thread.start();
	}

	/**
	 * Reads the row's child elements directly. Only ITEM_NAME is trimmed; CYCLE, START_TIME and
	 * END_TIME are used as they are.
	 */
	private class DetailServiceAdapter extends ArrayAdapter<Node> {

		public ArrayList<Node> items;

		public DetailServiceAdapter(Context context, int textViewResourceId,
				ArrayList<Node> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Node node = items.get(position);

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.list_item_detail_service, null);

			TextView tvName = (TextView) v.findViewById(R.id.tv_name);
			TextView tvPeriod = (TextView) v.findViewById(R.id.tv_period);
			TextView tvCycle = (TextView) v.findViewById(R.id.tv_cycle);
			TextView tvCnt = (TextView) v.findViewById(R.id.tv_cnt);
			ImageView ivSrch = (ImageView) v.findViewById(R.id.iv_srch_yn);

			NodeList child = node.getChildNodes();

			String name = null, cycle = null, startTime = null, endTime = null;

			for (int k = 0; k < child.getLength(); k++) {

				Node c = child.item(k);

				if ("ITEM_NAME".equals(c.getNodeName())) {
					name = c.getTextContent().trim();
				} else if ("CYCLE".equals(c.getNodeName())) {
					cycle = c.getTextContent();
				} else if ("START_TIME".equals(c.getNodeName())) {
					startTime = c.getTextContent();
				} else if ("END_TIME".equals(c.getNodeName())) {
					endTime = c.getTextContent();
				}
			}

			tvCycle.setText(StringUtil.getCycle(DetailServiceAct.this, cycle));

			// Uses the same end and start derivation as the click listener, so the period shown
			// matches the range requested in the URL.
			if (endTime == null)
				endTime = EcosHelper.getEndTimeByCycle(cycle);

			String period = "";

			if ("DD".equals(cycle))
				period = EcosHelper.getStartTimeByCycleDD(endTime);
			else
				period = startTime;

			tvName.setText(name);
			tvPeriod.setText(period + " ~ " + endTime);

			// When Group2 rows exist, every row shows the same Group2 count in place of the search
			// icon; for example, 3 Group2 rows makes each row show "3".
			if( groupList2.size() > 0 ) {
				tvCnt.setVisibility(View.VISIBLE);
				tvCnt.setText(String.valueOf(groupList2.size()));
				ivSrch.setVisibility(View.GONE);
			}
			else {
				tvCnt.setVisibility(View.GONE);
				ivSrch.setVisibility(View.VISIBLE);
			}

			return v;
		}
	}
}
