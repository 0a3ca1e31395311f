/*
 * Lets the user edit one of two private text files, chosen by the "key" byte extra: key 6 selects
 * sysFiles index 2, key 2 selects index 1, and any other key finishes the activity. The file is
 * decoded as GBK into a multi-line field with Save and Cancel buttons below it. Every button click
 * closes the screen, but only Save first writes the text back as GBK.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.FileHelper;
import com.baidu.InputCoreManager;
import com.baidu.PathManager;
import com.baidu.ResourceStrings;
import com.baidu.input_heisha.R;

import java.io.FileOutputStream;

public final class ImeSpEditActivity extends ImeHomeFinishActivity implements View.OnClickListener{
	/**
	 * Index into ResourceStrings.sysFiles; it is 1 or 2 once loadContent accepts the key.
	 */
	private byte fileType;
	private String content = "";
	private EditText contentEdit = null;
	@Override
	protected boolean shouldFinishWhenHome() {
		return true;
	}
	@Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		loadContent(this);
		buildLayout(this);
    }
	private void loadContent(Context context) {
		Intent intent = getIntent();
		// A missing extra defaults to 1, which hits the default branch, so the activity finishes.
		// finish only schedules closing, and onCreate still goes on to buildLayout.
		fileType = intent.getByteExtra("key",(byte) 1);
		switch(fileType){
		case 6:
			fileType = 2;
			break;
     case 2:
    	 fileType = 1;
			break;
		default:
			finish();
			return;
		}
		byte[] data = FileHelper.readFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[fileType]),false);
        // A null read, as when the file does not exist, leaves the field empty.
        if (data != null)
        {
			try{
				content = new String(data,"GBK");
			}
			catch (Exception e) {
				content = "";
			}
         }
	}
	private void buildLayout(Context context) {
		LinearLayout allLayout = new LinearLayout(this);
		allLayout.setOrientation(LinearLayout.VERTICAL);
	
		LinearLayout btnLayout = new LinearLayout(this);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		Button saveButton = new Button(this);
		// Id 0 is the value onClick checks for saving; cancel uses a framework id, so it falls to
		// the default branch.
		saveButton.setId(0);
		saveButton.setText(R.string.bt_save);
		saveButton.setOnClickListener(this);
		
		Button cancelButton = new Button(this);
		cancelButton.setId(android.R.id.button1);
		cancelButton.setText(R.string.bt_cancel);
		cancelButton.setOnClickListener(this);
		
		btnLayout.addView(saveButton,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f));
		btnLayout.addView(cancelButton,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f));
		
		contentEdit = new EditText(context);
		contentEdit.setText(content);
		contentEdit.setGravity(Gravity.TOP|Gravity.LEFT);
		contentEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				
		// The 10:1 weights give the text field almost all of the height, leaving a thin row for
		// the buttons.
		allLayout.addView(contentEdit,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,10.0f));
		allLayout.addView(btnLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1.0f));
		
		setContentView(allLayout);
	}
	public void onClick(View view) {   
	    switch (view.getId()) {
	    	case 0:
	    		saveContent();
	    		break;
	    	default:
	    		break;
	    }
		// Reached for both buttons, so Cancel discards edits simply by not saving.
		finish();
	}
	private void saveContent(){
		try{
			// Written as GBK, the same charset loadContent decodes.
			byte[] result = contentEdit.getText().toString().getBytes("GBK");
		
			FileOutputStream fout = openFileOutput(
					ResourceStrings.sysFiles[fileType],
					MODE_PRIVATE);
			// The global flag is set for file index 2 before the write runs, so it is raised even
			// if the write then fails.
			if(fileType == 2) InputCoreManager.flagBH = true;
			try{
				fout.write(result);
			}
			finally {
				// Closed in finally so the stream is released even when the write throws.
				fout.close();
			}
		}
		catch (Exception e) { }
	}
    @Override
	public boolean onOptionsItemSelected(
				MenuItem item) {
		if(item.getItemId()== android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
