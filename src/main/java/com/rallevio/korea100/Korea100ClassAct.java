/*
 * Lists the categories of the 100 key statistics and opens Korea100Act for the tapped one, passing
 * its name and item count. The categories are loaded synchronously in onCreate and bound at once.
 * An interstitial ad is loaded on create and shown when leaving by back or by the up arrow, since
 * both go through onBackPressed. The home menu item finishes without showing it.
 */
package com.rallevio.korea100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.rallevio.korea100.bean.Korea100TypeVo;
import com.rallevio.korea100.helper.ADHelper;
import com.rallevio.korea100.helper.EcosHelper;

import java.util.ArrayList;

/**
 * 한국 100대 지표
 * 
 */
public class Korea100ClassAct extends BaseAct {

	ListView lvKorea100;
	
	/**
	 * Category entries, read by both the adapter and the click listener so a tapped position maps
	 * to the row shown.
	 */
	ArrayList<Korea100TypeVo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.korea100_class);
		
		ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.korea_100);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
        list = EcosHelper.getKorea100Class(this);
        
        lvKorea100 = (ListView)findViewById(R.id.lv_korea100);
        lvKorea100.setAdapter(new Korea100ClassAdapter(this, 0, list));
        lvKorea100.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Korea100TypeVo vo = list.get(position);
				
				Intent intent = new Intent(Korea100ClassAct.this, Korea100Act.class);
				intent.putExtra("CLASS", vo.className);
				// Korea100Act uses CLASS as its header text and filter key and shows COUNT in its
				// header.
				intent.putExtra("COUNT", vo.subItemCount);
				startActivity(intent);
			}
		});
        
        ADHelper.settingAdEx(this);
        // Loaded here so that onBackPressed can show it later.
        ADHelper.loadAdmobInterstitialAd(this);
	}

	@Override
	public void onBackPressed() {
		// The ad is requested before the activity finishes; the up arrow also reaches this path.
		ADHelper.displayInterstitial();
		super.onBackPressed();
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
			Intent newIntent = new Intent(Korea100ClassAct.this, MainAct.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(newIntent);
			this.finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 한국 100대 지표 Adapter
	 */
	private class Korea100ClassAdapter extends ArrayAdapter<Korea100TypeVo> {
		
		public ArrayList<Korea100TypeVo> items;
		
		public Korea100ClassAdapter(Context context, int textViewResourceId, ArrayList<Korea100TypeVo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Korea100TypeVo vo = items.get(position);
			
			View row = convertView;
			// Inflates a row only when no recycled one is given.
			if(row == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.list_item_korea100_class, null);
			}
			
			// recycled rows must be refilled with the current item
			TextView tvName = (TextView) row.findViewById(R.id.tv_name);
			tvName.setText(vo.className);
			
			TextView tvCnt = (TextView) row.findViewById(R.id.tv_cnt);
			tvCnt.setText(String.valueOf(vo.subItemCount));
			
			return row;
		}
	}
}
