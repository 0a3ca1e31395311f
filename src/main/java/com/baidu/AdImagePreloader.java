/*
 * Downloads an ad's missing image files and logs one event when the last one finishes for a zone
 * 18 ad. startDownloads pairs each URL with the local path at the same index and creates tasks
 * only for files not yet on disk. It counts every task before any task starts, and then starts
 * them all. Each task reports back through onStateChange, which counts completions down.
 */
package com.baidu;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class AdImagePreloader implements Downloader.StateListener	{
	
	/**
	 * Number of created downloads that have not yet reported state 3.
	 */
	private int pendingCount = 0;
	
	private AdInfo adInfo;
	
	public AdImagePreloader(AdInfo info) {
		adInfo = info;
		pendingCount = 0;
	}
	
	public void startDownloads(Context context) {
		if(adInfo != null) {
			
        	ArrayList<String> urls = adInfo.getResourceUrls();
        	ArrayList<String> paths = adInfo.getLocalImagePaths();
			// Entries are paired by index, so the two lists must have the same length; otherwise
			// nothing is downloaded.
			if(urls != null && paths != null && urls.size() == paths.size()) {
				
	        	DownloadTask task = null;
	        	ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	        	
	        	for(int i = 0; i < urls.size(); i++) {
	        		
	        		String url = urls.get(i);
	        		String path = paths.get(i);
	        		
	        		if(path != null) {
		        		
		            	File file = new File(path);
		        		if(!(file.exists())) {
		        			
			        		if(url != null) {
			        			
				        		DownloadParams.DownloadItem item = new DownloadParams.DownloadItem(url, path);
				        		item.allowResume = true;
				        		
				        		// Counting happens before any task starts, so an early completion
				        		// cannot bring the count to zero while later tasks are still being
				        		// created.
				        		pendingCount++;
				        		task = new DownloadTask(context, item, (byte) 5, this);
				        		tasks.add(task);
				        		
				        		task.setWifiOnly(false);
				        		// The network types come from the ad's rsc_network mapping in
				        		// AdInfo.getNetworkType.
				        		task.setNetworkTypes(adInfo.getNetworkType(), adInfo.getNetworkType());
			        		}
		        		}
	        		}
	        	}
	        	
	        	for(int i = 0; i < tasks.size(); i++) {
	        		DownloadTask aTask = tasks.get(i);
	        		aTask.start();
	        	}
			}
		}
	}

	@Override
	public void onStateChange(Downloader downloader, int state) {
        switch(state) {
     	case 3:
     		boolean done;
     		// The decrement and the zero test share one lock, so two completions racing each other
     		// cannot both see zero.
     		synchronized(this) {
     			decrementPending();
     			done = pendingCount == 0;
     		}
     		// Only zone 18 ads log event 6 when all downloads are done.
     		if(done && adInfo.getZoneId() == 18) {
				EventLog.getInstance().logEvent(6, 18, 0, adInfo.getAdId(), null);
     		}
     		break;
     	default:
     		break;
		}
	}
	
	private synchronized void decrementPending() {
		pendingCount--;
	}
	
}
