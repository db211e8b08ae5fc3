/*
 * Browses a tree of statistics services, one level per activity instance. Each instance fetches
 * the whole service document on a background thread and keeps the rows whose P_STAT_CODE equals
 * the code it was started with. It then posts the result to the handler, which fills the list on
 * the UI thread. Tapping a row opens DetailServiceAct when the row's SRCH_YN is "Y". Otherwise it
 * starts another instance of this activity for that row's code, passing along the row's name and
 * child count. Child counts come from running the same kind of XPath query against the shared
 * document.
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

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatisticsServiceAct extends BaseAct {
	Document docService;
	boolean isRoot;
	String statCode, name, cnt;
	LinkedList<ArrayList<Node>> linkedList = new LinkedList<ArrayList<Node>>();
	
	LinearLayout llProgress;
	ListView lvService;
	/**
	 * The background thread sets this before it posts success, and the click listener indexes it
	 * by list position; positions match because the adapter is built from this same list.
	 */
	ArrayList<Node> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_service);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.statistics_service);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Intent i = getIntent();
		// Child levels started from this class never pass ROOT, so for them it is false and no
		// interstitial is loaded or shown.
		isRoot = i.getBooleanExtra("ROOT", false);
		statCode 	= i.getStringExtra("STAT_CODE");
		name 		= i.getStringExtra("NAME");
		cnt 		= i.getStringExtra("CNT");
		
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvCnt = (TextView) findViewById(R.id.tv_cnt);
		
		// The header is shown only when all three extras are present, as for a child level; the
		// launch from MainAct passes none of them, so both header views are hidden there.
		if(statCode == null || name == null || cnt == null) {
			tvName.setVisibility(View.GONE);
			tvCnt.setVisibility(View.GONE);
		}else {
			tvName.setText(name);
			tvCnt.setText(cnt);
		}
		llProgress = (LinearLayout) findViewById(R.id.ll_progress);
		lvService = (ListView) findViewById(R.id.lv_service);
		
		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = list.get(position);
				String code;
				String srcYn;
				String name = "";
				
				code 	= StringUtil.getChildNodeValue(node, "STAT_CODE");
				name 	= StringUtil.getChildNodeValue(node, "STAT_NAME");
                srcYn 	= StringUtil.getChildNodeValue(node, "SRCH_YN");
                // If compiling or evaluating the query throws, the exception is swallowed and CNT
                // stays "0".
                String CNT = "0";
				XPathFactory xPathfactory = XPathFactory.newInstance();
				try {
					XPath xPath = xPathfactory.newXPath();
					// Counts the rows whose parent code is this row's code; for example, if three
					// rows have P_STAT_CODE equal to code, CNT becomes "3".
					XPathExpression expr = xPath.compile("//row[P_STAT_CODE='"+code+"']");
					CNT = String.valueOf(((NodeList) expr.evaluate(docService, XPathConstants.NODESET)).getLength());
				} catch (Exception e) {}

				// A SRCH_YN of "Y" leads to the detail screen, and any other value opens a further
				// level of this activity keyed by code.
				if ("Y".equals(srcYn)) {
					Intent iService = new Intent(StatisticsServiceAct.this, DetailServiceAct.class);
					iService.putExtra("NAME", name);
					iService.putExtra("CODE", code);
					iService.putExtra("CNT", CNT);
					setResult(RESULT_OK, iService);
					startActivity(iService);
				} else {
					try {
						Intent iService = new Intent(StatisticsServiceAct.this, StatisticsServiceAct.class);
						iService.putExtra("STAT_CODE", code);
						iService.putExtra("NAME", name);
						iService.putExtra("CNT", CNT);
						setResult(RESULT_OK, iService);
						startActivity(iService);
					} catch (Exception e) {}
				}
			}
		});
		
		runGetStatisticsService();
		
		ADHelper.settingAdEx(this);
		// Only the root instance loads the interstitial, which onBackPressed then shows when the
		// user leaves it.
		if(isRoot){			
			ADHelper.loadAdmobInterstitialAd(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isRoot){			
			// Shown before super.onBackPressed(), so the ad appears as the root screen closes.
			ADHelper.displayInterstitial();
		}
		super.onBackPressed();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_home, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow goes through onBackPressed, so the root instance still shows its
		// interstitial.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.mi_home:
			Intent i = new Intent(this, MainAct.class);
			// These flags clear the whole task, so every nested level of this screen is dropped
			// and MainAct starts fresh; finish() also ends this instance.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void runGetStatisticsService() {
		// The progress view stays visible until the handler receives one of the two result
		// messages.
		llProgress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					// The full document is fetched again at every level and kept in docService,
					// because the click listener and the adapter run their count queries against
					// it.
					docService = EcosHelper.getStatisticsService();
					
					XPathFactory xPathFactory = XPathFactory.newInstance();
					XPath xPath = xPathFactory.newXPath();
					// With no STAT_CODE extra, as at the root, the query asks for rows whose
					// P_STAT_CODE text is the literal "*"; otherwise it selects the direct
					// children of statCode.
					XPathExpression expr = xPath.compile("//row[P_STAT_CODE='"+(statCode == null ? "*" : statCode)+"']");
					
					list = new ArrayList<Node>();
					NodeList nl = (NodeList) expr.evaluate(docService, XPathConstants.NODESET);
					for(int i=0; i < nl.getLength(); i++) {
						Node node = nl.item(i);
						list.add(node);
					}
					// A what of 1 means success; any exception from the fetch or the query sends
					// -1 instead, which the handler turns into a toast.
					Message msgFinish = handler.obtainMessage();
					msgFinish.what = 1;
					handler.sendMessage(msgFinish);
				} catch (Exception e) {
					Message msgFinish = handler.obtainMessage();
					msgFinish.what = -1;
					handler.sendMessage(msgFinish);
				}
			}
		}.start();
	}

	/**
	 * Created by a field initializer while the activity is being constructed on the main thread,
	 * so handleMessage runs where the list and progress views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				lvService.setAdapter(new StatisticsServiceAdapter(StatisticsServiceAct.this, R.id.tv_name, list));
			} else {
				Toast.makeText(StatisticsServiceAct.this, R.string.msg_can_not_get_data, Toast.LENGTH_LONG).show();
			}
			// Runs for both outcomes, so the spinner is always cleared.
			llProgress.setVisibility(View.GONE);
		}
	};

	/**
	 * Renders each row node by scanning its child elements: STAT_NAME fills the name, STAT_CODE
	 * drives a child count query on docService, and SRCH_YN chooses between showing the count and
	 * the icon.
	 */
	private class StatisticsServiceAdapter extends ArrayAdapter<Node> {
		public ArrayList<Node> items;

		public StatisticsServiceAdapter(Context context, int textViewResourceId, ArrayList<Node> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Node node = items.get(position); 

			LayoutInflater vi = (LayoutInflater) StatisticsServiceAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.list_item_statistics_service, null);
			
			TextView tvName = (TextView) v.findViewById(R.id.tv_name);
			TextView tvCnt = (TextView) v.findViewById(R.id.tv_cnt);
			ImageView ivSrchYn = (ImageView) v.findViewById(R.id.iv_srch_yn);
			
			NodeList children = node.getChildNodes();
			for(int i=0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if("STAT_NAME".equals(child.getNodeName())) {// 통계서비스 이름
					tvName.setText(child.getTextContent());
				}else if("STAT_CODE".equals(child.getNodeName())) {// 통계서비스 등록 개수
					// This is the same direct-child count that the click listener passes on as
					// CNT; if the query fails, the cell shows 0.
					XPathFactory xPathfactory = XPathFactory.newInstance();
					try {
						XPath xPath = xPathfactory.newXPath();
						XPathExpression expr = xPath.compile("//row[P_STAT_CODE='"+child.getTextContent()+"']");
						String count = String.valueOf(((NodeList) expr.evaluate(docService, XPathConstants.NODESET)).getLength()); 
						tvCnt.setText(count);
					} catch (Exception e) {
						tvCnt.setText(String.valueOf(0));
					}
				} else if("SRCH_YN".equals(child.getNodeName())) {
					// 하위 통계서비스 존재 여부 
					if (!"Y".equals(child.getTextContent())) {
						// This branch sets only visibility, while the STAT_CODE branch sets only
						// the count text, so the order of the row's children doesn't matter.
						tvCnt.setVisibility(View.VISIBLE);
						ivSrchYn.setVisibility(View.GONE);
					} else {
						tvCnt.setVisibility(View.GONE);
						ivSrchYn.setVisibility(View.VISIBLE);
					}
				}
			}
			
			return v;
		}
	}
}
