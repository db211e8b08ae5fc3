/*
 * Shows the sub-items of one statistics group and opens a chart for the tapped item. The items are
 * not fetched here: the list is the static groupList2 that DetailServiceAct filled, and onCreate
 * only posts a what=1 message so the handler binds it to the adapter and hides the progress bar on
 * the main thread. The click listener and the adapter read the same XML child elements and apply
 * the same period rule, so a row's period matches the VALUE passed to ChartAct. Under that rule a
 * missing END_TIME is derived from CYCLE, and for a daily cycle the start is recomputed from the
 * end.
 */
package com.rallevio.korea100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 대분류별 세부항목보기
 */
public class DetailServiceGroupAct extends BaseAct {

	/**
	 * Base request URL from the launching intent; each item's chart URL is this value plus "/" and
	 * the item's ITEM_CODE.
	 */
	String   url;
	/**
	 * Group title from the intent, shown in the header and passed on to ChartAct as TITLE.
	 */
	String   name;
	
	/**
	 * Shared reference to DetailServiceAct.groupList2, not a copy; each element is an item Node
	 * whose children hold ITEM_NAME, CYCLE and the time fields.
	 */
	ArrayList<Node> list;
	
	LinearLayout llProgress;
	TextView     tvName;
	TextView     tvCnt;
	ListView     lvService;
	Document     docService;
	
	LinkedList<ArrayList<Node>> linkedList = new LinkedList<ArrayList<Node>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_service);

		ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.statistics_service);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
        // Precondition: DetailServiceAct must have set groupList2 before this screen starts, since
        // list.size() below throws on null.
        list = DetailServiceAct.groupList2;
        
		Intent intent = getIntent();
		name  = intent.getStringExtra("NAME");
		url   = intent.getStringExtra("URL");
        
		tvName = (TextView) findViewById(R.id.tv_name);
		tvCnt  = (TextView) findViewById(R.id.tv_cnt);
		
		tvName.setText(name);
		tvCnt.setText(String.valueOf(list.size()));
		
		llProgress = (LinearLayout)findViewById(R.id.ll_progress);
		lvService = (ListView)findViewById(R.id.lv_service);
		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Node node = list.get(position);
				StringUtil.getChildNodeValue(node, "STAT_CODE");
				String item_code  = StringUtil.getChildNodeValue(node, "ITEM_CODE");
				String item_name  = StringUtil.getChildNodeValue(node, "ITEM_NAME");
				String start_time = StringUtil.getChildNodeValue(node, "START_TIME");
				String end_time   = StringUtil.getChildNodeValue(node, "END_TIME");
				String cycle      = StringUtil.getChildNodeValue(node, "CYCLE");
				
				// Same rule as the adapter: a null END_TIME is replaced by an end derived from the
				// cycle, and for the daily cycle "DD" the start is recomputed from that end,
				// overriding any START_TIME in the node.
				if(end_time == null) {
					end_time = EcosHelper.getEndTimeByCycle(cycle);
				}
				if("DD".equals(cycle)) {
					start_time = EcosHelper.getStartTimeByCycleDD(end_time);
				}
				
				Intent intent = new Intent(DetailServiceGroupAct.this, ChartAct.class);
				intent.putExtra("TITLE",     name);
				intent.putExtra("DATA_TYPE", "XML");
				intent.putExtra("TYPE",      "");
				intent.putExtra("NAME",      item_name);
				intent.putExtra("UNIT",      "");
				// String concatenation turns a still-null start into the text "null", so a node
				// with no START_TIME and a non-DD cycle yields "null ~ " followed by the end.
				intent.putExtra("VALUE",     start_time + " ~ " + end_time);
				intent.putExtra("CYCLE",     cycle);
				// Example: a URL extra of "base" and an ITEM_CODE of "A1" give "base/A1".
				intent.putExtra("URL",       url + "/" + item_code);
				
				startActivity(intent);
			}
		});

		// Posting instead of binding directly runs the handler after onCreate returns, on the main
		// looper the Handler was created on.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
		
		ADHelper.settingAdEx(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_home, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		if (itemId == android.R.id.home) {
			onBackPressed();
			
		} else if(itemId == R.id.mi_home) {
			Intent newIntent = new Intent(DetailServiceGroupAct.this, MainAct.class);
			// NEW_TASK with CLEAR_TASK empties the current task so MainAct becomes its only
			// activity.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(newIntent);
			this.finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void runGetDetailService() {
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what=1 is posted in this class, so this branch refreshes the count and binds
			// the shared list; adapter positions index the same list the click listener reads.
			if (msg.what == 1) {
				tvCnt.setText(String.valueOf(list.size()));
				lvService.setAdapter(new DetailServiceAdapter(DetailServiceGroupAct.this, 0, list));
				
			} else {
				Toast.makeText(DetailServiceGroupAct.this, R.string.msg_can_not_get_data, Toast.LENGTH_LONG).show();
			}
			
			llProgress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 세부항목 목록 Adapter
	 */
	private class DetailServiceAdapter extends ArrayAdapter<Node> {
		
		public ArrayList<Node> items;
		
		public DetailServiceAdapter(Context context, int textViewResourceId, ArrayList<Node> items) {
			super(context, textViewResourceId, items);
			
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Node node = items.get(position);
			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.list_item_detail_service, null);
			
			TextView tvName   = (TextView) v.findViewById(R.id.tv_name);
			TextView tvPeriod = (TextView) v.findViewById(R.id.tv_period);
			TextView tvCycle  = (TextView) v.findViewById(R.id.tv_cycle);
			TextView tvCnt    = (TextView) v.findViewById(R.id.tv_cnt);
			
			ImageView ivSrchYn = (ImageView) v.findViewById(R.id.iv_srch_yn);
			
			// Walks the node's direct children by element name; if a name repeats, the last
			// occurrence wins, and only ITEM_NAME is trimmed.
			NodeList nodeList = node.getChildNodes();

			String item_name  = null;
			String start_time = null;
			String end_time   = null;
			String cycle      = null;
			
			for(int i=0; i<nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				
				if("ITEM_NAME".equals(child.getNodeName())) {
					item_name = child.getTextContent().trim();
					
				} else if("CYCLE".equals(child.getNodeName())) {
					cycle = child.getTextContent();
					
				} else if("START_TIME".equals(child.getNodeName())) {
					start_time = child.getTextContent();
					
				} else if("END_TIME".equals(child.getNodeName())) {
					end_time = child.getTextContent();
				}
			}
			
			tvCycle.setText(StringUtil.getCycle(DetailServiceGroupAct.this, cycle));
			
			// With no END_TIME child, end_time is still null here and is derived from the cycle,
			// mirroring the click handler.
			if(end_time == null) {
				end_time = EcosHelper.getEndTimeByCycle(cycle);
			}
			if("DD".equals(cycle)) {
				start_time = EcosHelper.getStartTimeByCycleDD(end_time);
			}
			
			tvName.setText(item_name);
			
			tvPeriod.setText(start_time + " ~ " + end_time);
			
			tvCnt.setVisibility(View.GONE);
			ivSrchYn.setVisibility(View.VISIBLE);
			
			return v;
		}
	}
}
