/*
 * Loads the economic-word dictionary on a worker thread and lists each word with its content, with
 * in-memory search from the action bar. runGetEconomicWord stores the result in list and posts 1
 * or -1 to a main-thread handler, which binds a copy of list or shows a toast. The search and
 * close listeners read that same list and do nothing while it is still null. Submitting a query
 * shows only the matching subset, and closing the search view rebinds the full list.
 */
package com.rallevio.korea100;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.rallevio.korea100.bean.EconomicWordVo;
import com.rallevio.korea100.helper.ADHelper;
import com.rallevio.korea100.helper.EcosHelper;

import java.util.ArrayList;

/**
 * 경제정보 사전
 * 
 */
public class EconomicWordAct extends BaseAct {

	LinearLayout llProgress;
	ListView     lvEconomicWord;
	SearchView   svSearch;
	
	/**
	 * Null until the worker thread stores the loaded words, and set to null again if the load
	 * returns null.
	 */
	ArrayList<EconomicWordVo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.economic_word);
		
		ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.economic_libray);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
        lvEconomicWord = (ListView)findViewById(R.id.lv_economic_word);
        llProgress  = (LinearLayout)findViewById(R.id.ll_progress);
        
		runGetEconomicWord();
		ADHelper.settingAdEx(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_economic_word, menu);
		
		MenuItem miSearch = menu.findItem(R.id.menu_search);
		// The search view exists only once the menu is inflated, so its listeners are attached
		// here rather than in onCreate.
		svSearch = (SearchView) miSearch.getActionView();
		
		svSearch.setOnQueryTextListener(
			new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// A null or empty query, or a list not loaded, leaves the current results in
					// place. Matching is a case-insensitive substring test, so "gdp" matches "Real GDP".
					if(query != null && !"".equals(query) && list != null) {
						ArrayList<EconomicWordVo> tempList = new ArrayList<EconomicWordVo>();
						
						for(EconomicWordVo vo : list) {
							if(vo.word.toUpperCase().indexOf(query.toUpperCase()) >= 0) {
								tempList.add(vo);
							}
						}
						
						lvEconomicWord.setAdapter(new EconomicWordAdapter(EconomicWordAct.this, 0, tempList));
					}
					// Returning false lets the SearchView also run its default submit handling.
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					// Typing alone does not filter; filtering waits for submit.
					return false;
				}
			}
		);
		
		svSearch.setOnCloseListener(
		    new SearchView.OnCloseListener() {
		    	@Override
		    	public boolean onClose() {
		    		// Closing restores the full unfiltered list, but only once it has loaded.
		    		if(list != null) lvEconomicWord.setAdapter(new EconomicWordAdapter(EconomicWordAct.this, 0, list));
		            // Returning false keeps the SearchView's default close behaviour of clearing
		            // and collapsing.
		            return false;
		        }
		    }
		);
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void runGetEconomicWord() {
		// The handler hides the progress bar again on both success and failure.
		llProgress.setVisibility(View.VISIBLE);
		
		new Thread() {
			public void run() {
				try {
					list = EcosHelper.getEconomicWord(EconomicWordAct.this);
					
					Message msg = handler.obtainMessage();
					// A null result counts as a failure, just like an exception from the load.
					msg.what = list != null ? 1 : -1;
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
				// The adapter gets its own copy, so the list it holds and the list field are
				// separate objects.
				ArrayList<EconomicWordVo> list2 = new ArrayList<EconomicWordVo>(list);
				lvEconomicWord.setAdapter(new EconomicWordAdapter(EconomicWordAct.this, R.id.tv_name, list2));
				
			} else {
				Toast.makeText(EconomicWordAct.this, R.string.msg_can_not_get_data, Toast.LENGTH_LONG).show();
			}
			
			llProgress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 경제정보 사전 Adapter
	 */
	private class EconomicWordAdapter extends ArrayAdapter<EconomicWordVo> {
		
		public ArrayList<EconomicWordVo> items;
		
		public EconomicWordAdapter(Context context, int textViewResourceId, ArrayList<EconomicWordVo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; word and content are set for every position so
			// a reused row never keeps stale text.
			View row = convertView;
			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(row == null) {
				row = vi.inflate(R.layout.list_item_economic_word, null);
			}
			
			EconomicWordVo vo = items.get(position);
			
			TextView tvWord    = (TextView) row.findViewById(R.id.tv_word);
			TextView tvContent = (TextView) row.findViewById(R.id.tv_content);
			
			tvWord.setText(vo.word);
			tvContent.setText(vo.content);
			
			return row;
		}
	}
}
