/*
 * Lists the indicators of one category of the 100 key statistics and opens a chart for the tapped
 * one. The category name and count come from the launching intent and fill the header. A worker
 * thread fetches all indicators, keeps those in that category whose type is TYPE_VALUE, and posts
 * 1 or -1 to a main-thread handler that binds the list or shows a toast. A tap looks up the
 * indicator name in urlHash, loaded synchronously in onCreate, to find its chart URL and labels.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.rallevio.korea100.bean.Korea100UrlVo;
import com.rallevio.korea100.bean.Korea100Vo;
import com.rallevio.korea100.helper.ADHelper;
import com.rallevio.korea100.helper.EcosHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 한국 100대 지표
 * 
 */
public class Korea100Act extends BaseAct {

	LinearLayout llProgress;
	ListView     lvKorea100;
	
	/**
	 * Filled only by the worker thread before it posts success; the adapter is then built over
	 * this same list.
	 */
	ArrayList<Korea100Vo> list = new ArrayList<Korea100Vo>();
	/**
	 * Maps an indicator's keystatName to its chart URL and its Korean and English labels.
	 */
	Hashtable<String, Korea100UrlVo> urlHash;
	
	/**
	 * Category name from the intent; it is both the header text and the filter key, compared
	 * exactly with each indicator's className.
	 */
	String className;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.korea100);
		
		ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.korea_100);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
		Intent intent = getIntent();
		className  = intent.getStringExtra("CLASS");
		// The header count comes from the caller, not from the filtered list, and is 0 when the
		// extra is absent.
		int count  = intent.getIntExtra("COUNT", 0);
		
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvCnt  = (TextView) findViewById(R.id.tv_cnt);
		tvName.setText(className);
		tvCnt.setText(String.valueOf(count));
		
		llProgress = (LinearLayout)findViewById(R.id.ll_progress);
		
		urlHash = EcosHelper.getKorea100Url(Korea100Act.this);
		lvKorea100 = (ListView)findViewById(R.id.lv_korea100);
		lvKorea100.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Korea100Vo vo = list.get(position);
				
				// Indicators with no entry in urlHash do nothing when tapped.
				if(urlHash.containsKey(vo.keystatName)) {
					Korea100UrlVo urlVo = urlHash.get(vo.keystatName);
					
					Intent intent = new Intent(Korea100Act.this, ChartAct.class);
					intent.putExtra("TITLE", className);
					// EcosHelper.LANG equal to "kr" picks the Korean type, name and unit; any
					// other value, including null, picks the English ones.
					intent.putExtra("TYPE",  "kr".equals(EcosHelper.LANG) ? urlVo.type : urlVo.typeEn);
					intent.putExtra("NAME",  "kr".equals(EcosHelper.LANG) ? urlVo.nameKr : urlVo.nameEn);
					intent.putExtra("UNIT",  "kr".equals(EcosHelper.LANG) ? urlVo.unitKr : urlVo.unitEn);
					// Value and unit are joined with no separator, so "3.1" and "%" give "3.1%".
					intent.putExtra("VALUE", vo.dataValue + vo.unitName);
					intent.putExtra("CYCLE", vo.cycle);
					intent.putExtra("URL",   urlVo.url);
					
					startActivity(intent);
				}
			}
		});
		runGetKorea100();
		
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
			Intent newIntent = new Intent(Korea100Act.this, MainAct.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(newIntent);
			this.finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void runGetKorea100() {
		llProgress.setVisibility(View.VISIBLE);
		
		new Thread() {
			public void run() {
				try {
					// A null className or a null result throws inside this try, so both reach the
					// catch and end in the failure toast.
					ArrayList<Korea100Vo> tempList = EcosHelper.getKorea100();
					for(Korea100Vo vo : tempList) {
						if(className.equals(vo.className)) {
							// Both tests must pass, same category and the value type; every other
							// entry is dropped.
							if(Korea100Vo.TYPE_VALUE.equals(vo.type)) {
								list.add(vo);
							}
						}
					}
					
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					
				} catch(Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The adapter is bound only after the worker has finished appending and posted
				// success.
				lvKorea100.setAdapter(new Korea100Adapter(Korea100Act.this, R.id.tv_name, list));
				
			} else {
				Toast.makeText(Korea100Act.this, R.string.msg_can_not_get_data, Toast.LENGTH_LONG).show();
			}
			
			llProgress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 한국 100대 지표 Adapter
	 */
	private class Korea100Adapter extends ArrayAdapter<Korea100Vo> {
		
		public ArrayList<Korea100Vo> items;
		
		public Korea100Adapter(Context context, int textViewResourceId, ArrayList<Korea100Vo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Korea100Vo vo = items.get(position);
			
			// Reuses convertView and inflates a new row only when none is supplied.
			View row = convertView;
			if(row == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.list_item_korea100, null);
			}
			
			// recycled rows must be refilled with the current item
			TextView tvName = (TextView) row.findViewById(R.id.tv_name);
			// Turns the "&amp;" entity back into "&" for display.
			tvName.setText(vo.keystatName.replace("&amp;", "&"));
			
			TextView tvValue = (TextView) row.findViewById(R.id.tv_value);
			tvValue.setText(vo.dataValue + vo.unitName);
			
			TextView tvCycle = (TextView) row.findViewById(R.id.tv_cycle);
			tvCycle.setText(String.valueOf(vo.cycle));
			
			return row;
		}
	}
}
