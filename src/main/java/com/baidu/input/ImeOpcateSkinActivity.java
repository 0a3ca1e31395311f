/*
 * Shows a web page in an AdWebView under a title bar. The page comes from the launching intent's
 * "url" extra and the heading from its "name" extra. onCreate closes any launch without the
 * expected "key" extra, builds the layout by hand, and records a count and an event when the web
 * view opens with a loading ad. Resume, pause and key presses are passed on to the web view.
 * finish and onDestroy release it, and finish also clears the field so later callbacks skip it.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.AdInfo;
import com.baidu.AdWebView;
import com.baidu.EventLog;
import com.baidu.StatisticsManager;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input_heisha.R;

public class ImeOpcateSkinActivity extends ImeHomeFinishActivity{
	private ActivityTitle titleBar;
	private AdWebView webView;
	private RelativeLayout contentLayout;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		Intent intent = getIntent();
		int key = intent.getIntExtra("key", 0);
		// A missing extra reads as 0 and fails this check. A rejected launch ends before any view
		// is created, so every field stays null and the null checks in the later callbacks protect
		// them.
		if(key != 48424){
			finish();
			return;
		}
		
		// Window features must be requested before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleBar = (ActivityTitle) inflater.inflate(R.layout.activity_title, null);
		titleBar.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.banner_back)
					finish();
			}
		});
		contentLayout = new RelativeLayout(this);
		

		intent = getIntent();
		Bundle extras = intent.getExtras();
		String url = (String) extras.get("url");
		String name = extras.getString("name");
		
		ImeTextView headingView=(ImeTextView) titleBar.findViewById(R.id.banner_heading);
		headingView.setText(name);
		webView = new AdWebView(this, 1, url,false);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the web view under the title bar by the title bar's id. The web view then fills
		// the space left below it.
		para.addRule(RelativeLayout.BELOW,titleBar.getId());
		
		contentLayout.setBackgroundColor(0xffeeeeee); 
		contentLayout.addView(titleBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(webView,para);
		
		setContentView(contentLayout);
		// The count and event are recorded only when the web view opened with a loading ad. The
		// event log is skipped when that ad has no info.
		if(webView.isShowingLoadingAd()){
			StatisticsManager.getInstance().addCount(90);
			AdInfo ai = webView.getLoadingAdInfo();
			if(ai != null)
				EventLog.getInstance().logEvent(1, ai.getZone(), ai.getPosId(), ai.getAdId(), null);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The web view gets each key first. Only keys it does not consume reach the default
		// handling, so Back closes the activity only when the web view declines it.
		if (webView != null && webView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
			// The ad is refreshed on every resume, not only the first.
			webView.refreshAd();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null)
			webView.release();
		
		titleBar = null;
		webView = null;
	    contentLayout = null;
		
	
	}
	@Override
	public void finish() {
		// Releasing and clearing here means onDestroy later finds null and does not release a
		// second time.
		if (webView != null) {
			webView.release();
			webView = null;
		}
		super.finish();
	}

	@Override
	protected boolean shouldFinishWhenHome() {
		// The activity finishes on Home unless the web view exists and its keepOnHome flag is set.
		return webView != null && webView.keepOnHome ? false : true;
	}

}
