/*
 * Shows the start menu, where each of three entries opens its own screen, and asks for
 * confirmation before leaving. onCreate first stores the language string in the shared
 * EcosHelper.LANG and then wires the entries, so the economic word entry can be hidden for any
 * language other than "kr". Ads are set up on creation, and the rectangle ad is placed inside the
 * exit dialog.
 */
package com.rallevio.korea100;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.rallevio.korea100.helper.ADHelper;
import com.rallevio.korea100.helper.EcosHelper;

public class MainAct extends BaseAct implements View.OnClickListener{
	LinearLayout llKorea100, llStatisticsService, llEconomicLibray;
	AdView adRectangleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getSupportActionBar().hide();
		
		// Stored in a static field, so later screens that read EcosHelper.LANG see this value; it
		// must be set before the language check below.
		EcosHelper.LANG = getResources().getString(R.string.lang);
		
		llKorea100 = (LinearLayout)findViewById(R.id.ll_korea_100);
		llStatisticsService = (LinearLayout)findViewById(R.id.ll_statistics_service);
		llEconomicLibray = (LinearLayout)findViewById(R.id.ll_economic_libray);
		
		llKorea100.setOnClickListener(this);
		llStatisticsService.setOnClickListener(this);
		llEconomicLibray.setOnClickListener(this);
		
		if(!"kr".equals(EcosHelper.LANG)){
			llEconomicLibray.setVisibility(View.GONE);
		}
			
		ADHelper.settingAdEx(this);
		ADHelper.initRectangleAd(this);
	}
	@Override
	public void onClick(View v) {
		// One listener serves all three entries, so it picks the target by comparing the clicked
		// view with each stored layout.
		if(v.equals(llKorea100)){
			Intent i = new Intent(MainAct.this, Korea100ClassAct.class);
			setResult(RESULT_OK, i);
			startActivity(i);
		}else if(v.equals(llStatisticsService)){
			Intent i = new Intent(MainAct.this, StatisticsServiceAct.class);
			// Only when ROOT is true does StatisticsServiceAct load its interstitial ad and show
			// it on leaving.
			i.putExtra("ROOT", true);
			setResult(RESULT_OK, i);
			startActivity(i);
		}else if(v.equals(llEconomicLibray)){
			Intent i = new Intent(this, EconomicWordAct.class);
			setResult(RESULT_OK, i);
			startActivity(i);
		}
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.msg_exit));
		builder.setView(ADHelper.getRectangleAd(this));
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes ends the whole process at once rather than only finishing this activity.
				System.exit(0);
			}
		});
		builder.show();
	}
}
