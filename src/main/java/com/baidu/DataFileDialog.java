/*
 * Imports two data files in turn, ch3.txt and then en2.txt, each through a FileImportTask, behind
 * a progress dialog. onProgressUpdate records each result and sets state 20. run then starts the
 * second import or shows a summary with one line for each file.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

/**
 * 数据文件导入工具。
 */
public class DataFileDialog extends BaseDialog {
	private int step;
	private int stepResult;
	/**
	 * Keeps the first step's result, because stepResult is overwritten when the second step
	 * reports.
	 */
	private int firstResult = 0;
	private String dataFilePath;
	
	public DataFileDialog(Context context) {
		super(context);
		title = messages[23];
		
		buildProgress(title, messages[24] + messages[19]);
		// Without storage permission, an alert is shown and no import starts.
		try {
			dataFilePath = PathManager.getInstance().getGlobalExternalPath("ch3.txt");
		} catch(StoragePermissionException e) {
			showAlert(messages[23], messages[19] + messages[26], null, 
					0, 0, R.string.bt_confirm);
			dismissProgress(false);
			return;
		}
		new FileImportTask(this, (byte) 1, dataFilePath, false).start();
	}

	@Override
	public final void run() {
		if (!running) {
			return;
		}
		// Any state other than 20 goes to the base run.
		if (state == 20) {
			if (step == 1) {
				firstResult = stepResult;
				title = messages[23];
				buildProgress(title, messages[24] + messages[20]);
				
				try {
					// If the second path cannot be resolved, the exception is ignored, so step 2
					// never reports and no summary is shown.
					new FileImportTask(this, (byte) 2, 
							PathManager.getInstance().getGlobalExternalPath("en2.txt"), false).start();
				} catch (Exception eEn) {
				}
			} else if(step == 2) {
				int result = stepResult;
				
				StringBuffer buffer = new StringBuffer();
				buffer.append(messages[19]);
				// Each line uses messages[25] for a non-negative result and messages[26] for a
				// negative one. Example: results 0 and -1 pick 25 for the first line and 26 for
				// the second.
				if (firstResult >= 0) {
					buffer.append(messages[25]);
				} else {
					buffer.append(messages[26]);
				}
				buffer.append('\n');
				buffer.append(messages[20]);
				if (result >= 0) {
					buffer.append(messages[25]);
				} else {
					buffer.append(messages[26]);
				}
				
				showAlert(messages[23], buffer.toString(), null, 
						0, 0, R.string.bt_confirm);
				dismissProgress(false);
			} 
		} else {
			super.run();
		}
	}
	
	@Override
	protected void onProgressUpdate(int type, int result) {
		state = 20;
		step = type;
		stepResult = result;
	}

}
