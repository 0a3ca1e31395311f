/*
 * Shows a single-choice dialog for one preference, stores the picked position and copies a
 * matching asset from the "sp/" folder into a private file named from ResourceStrings.sysFiles.
 * Each constructor runs initRes, where a subclass fills title, prefKey, the two parallel array
 * resources and key. A click opens the dialog. A pick calls onChoiceSelected, which writes or
 * deletes the file, asks InputCoreManager.coreSettings to update a setting and saves the position.
 * Key 1 and every other key take separate branches, with different file suffixes, target files and
 * setting codes.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.AssetReader;
import com.baidu.InputCoreManager;
import com.baidu.PathManager;
import com.baidu.PreferenceStore;
import com.baidu.PrefsHolder;
import com.baidu.ResourceStrings;
import com.baidu.input.ImeSpShowActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;

public abstract class SPPref extends Preference {
	protected int title;
	protected String prefKey;
	protected int choiceArrayRes;
	protected int valuesArrayRes;
	/**
	 * A value of 1 selects the "26" branch everywhere in this class; any other value takes the "9"
	 * branch. It is also sent as the "type" extra.
	 */
	protected int key;
	private Context mContext;
	
	public SPPref(Context context) {
		super(context);
		init(context);
		initRes();
	}

	public SPPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initRes();
	}

	public SPPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		initRes();
	}

	/**
	 * Called from every constructor. It must set title, prefKey, choiceArrayRes, valuesArrayRes
	 * and key, because the dialog reads them with no fallback.
	 */
	protected abstract void initRes();
	
	private void init(Context context) {
		mContext = context;
	}
	
	@Override
	protected final void onClick() {
		showSelectDialog(mContext);
	}
	
	private void showSelectDialog(final Context context){
		PreferenceStore store = PrefsHolder.preferenceStore;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.sppref_layout, null);
		TextView text = (TextView)v.findViewById(R.id.type);
		
		int index = 0;
		int tiyan_postfix = 9;
		// Key 1 defaults to -1, so no item is checked until a choice has been saved; other keys
		// default to item 0.
		if(this.key == 1){
			index  = store.getInt(prefKey, -1);
			tiyan_postfix =26;
		} else
		{
			index  = store.getInt(prefKey, 0);
		}
		String str = String.format(context.getString(R.string.sp_type), tiyan_postfix);
		text.setText(str);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Tapping the footer opens ImeSpShowActivity. The host context must be an
		// ImeSubConfigActivity, or the cast inside the listener throws.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImeSubConfigActivity)context).isReturnFromSYH = true;
				Intent it = new Intent(context, ImeSpShowActivity.class);
				it.putExtra("type", key);
				context.startActivity(it);
			}
		});
		builder.setTitle(title);
		builder.setSingleChoiceItems(choiceArrayRes, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				onChoiceSelected(context, whichButton);
			}
		});
		builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		// The shared InputCoreManager.dialog slot is overwritten by each new dialog. The footer is
		// added only when the dialog exposes a list view.
		InputCoreManager.dialog = builder.create();
		if(InputCoreManager.dialog.getListView() != null){
			InputCoreManager.dialog.getListView().addFooterView(v);
		}
		InputCoreManager.dialog.show();
	}
	
	private void onChoiceSelected(Context context, int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		String[] sps = context.getResources().getStringArray(choiceArrayRes);
		builder.setMessage(String.format(context.getResources().getString(R.string.str_sp_spsetsucess), sps[index]));
		builder.setPositiveButton(R.string.bt_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		InputCoreManager.dialog = builder.create();
		InputCoreManager.dialog.show();
		String[] spfiles = context.getResources().getStringArray(valuesArrayRes);
		if(spfiles != null) {
			if(this.key == 1) {
				// The position indexes the values array in parallel with the labels. For example,
				// position 2 reads "sp/" plus values[2] plus "26.ini" into sysFiles[1], then
				// reports setting 420.
				writeAssetToFile(context, spfiles[index] + "26.ini", (byte) 1);
				if(InputCoreManager.coreSettings != null){
					InputCoreManager.coreSettings.updateSetting((short) 420);
				}
			} else 
			{
				// For other keys, position 0 deletes the sysFiles[2] file instead of writing one.
				// The flags change only if that file existed.
				if(index == 0) {
					String name = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[2]);
					File file = new File(name);
					if(file.exists()) {
						file.delete();
						InputCoreManager.flagAz = false;
						InputCoreManager.flagBH = true;
					}
				} else {
					writeAssetToFile(context, spfiles[index] + "9.ini", (byte) 2);
				}
				if(InputCoreManager.coreSettings != null){
					InputCoreManager.coreSettings.updateSetting((short) 418);
				}
			}
			// Saved with apply(), so the storage write is asynchronous. The next dialog shows this
			// position as its checked item.
			PrefsHolder.preferenceStore.putInt(prefKey, index).apply();
		}
	}
	
	private void writeAssetToFile(Context context, String spfile, byte type) {
		String fileName = PathManager.getInstance()
				.getPrivateFilesPath(ResourceStrings.sysFiles[type]);
		File file = new File(fileName);
		if(file.exists()){
			file.length();
		}
		int size = 0;
		try {
			// openFileOutput in MODE_PRIVATE replaces the old content. A null buffer writes
			// nothing and leaves size at 0, and any exception also resets size to 0.
			byte[] buffer = AssetReader.readAsset(context, "sp/" + spfile);
			if (buffer != null) {
				size = buffer.length;
				FileOutputStream out = context.openFileOutput(
						ResourceStrings.sysFiles[type], Context.MODE_PRIVATE);
				out.write(buffer);
				out.close();
			}
		} catch (Exception e) {
			size = 0;
		}
		// Only type 2 touches the flags: flagAz records whether any bytes were read, and flagBH is
		// set in every case.
		if (type == 2) {
			InputCoreManager.flagAz = size > 0;
			InputCoreManager.flagBH = true;
		}
	}
}
