/*
 * Runs a word menu for the input method's candidate bar as a single shared instance that moves
 * between menu, delete-confirm, group-list and replace-list states held in state. A caller sets
 * the word with setEntry, which also sorts the word's related records into named groups, and then
 * calls showMenu. Each dialog reports back through onClick or onItemClick, which branch on the
 * current state. Menu and confirm choices send commands to the shared input core under its lock
 * and may record the word through addWord, while the replace list commits text; onClick ends in
 * finishAndRefresh, which refreshes the UI and resets everything through close. Menu text comes
 * from a string array that showMenu and showGroups load and that releaseContext drops.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 词条菜单。
 */
public final class WordMenuDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Single shared menu, created on the first getInstance call and kept for the life of the
	 * class.
	 */
	private static WordMenuDialog instance;

	/** 当前词条。 */
	private CoreString entry;

	/** 操作菜单可执行的操作列表，指操作类型索引。 */
	private byte[] actions;

	/** 是否已加星。 */
	private boolean starred;

	/** 当前词条文本，用作分组列表标题。 */
	private String title;

	/** 展开的分组词条项。值为类型标签与词条的拼接。 */
	private String[] entries;

	/** 展开的分组词条项的选中标记。 */
	private boolean[] checked;

	/** 展开的分组名。 */
	private String groupName;

	/** 分组名集合，key为分组名，value为该分组下的分组名和词条的拼接。 */
	private HashMap<String, ArrayList<String>> groups;

	/** 分组名集。 */
	private String[] groupNames;

	/**
	 * 菜单项文本集。
	 * 
	 * @see R.array.deldialog
	 */
	private String[] labels;

	/** 当前显示的弹出窗口。 */
	private AlertDialog dialog;

	/** 输入法实例。 */
	private ImeService service;

	/**
	 * 词条菜单单态对象
	 */
	public final static WordMenuDialog getInstance(ImeService service) {
		// Only the service passed on the first call is stored; service arguments on later calls
		// are ignored.
		if (instance == null) {
			instance = new WordMenuDialog(service);
		}
		return instance;
	}

	/**
	 * 释放菜单文本资源。
	 */
	public final static void releaseContext() {
		if (instance != null) {
			// Passing null to loadLabels drops the label array; showMenu and showGroups load it
			// again before they use it.
			instance.loadLabels(null);
		}
	}

	/**
	 * 初始化词条菜单。
	 */
	private WordMenuDialog(ImeService service) {
		this.service = service;
		// Starts in NULL_STATE, which also sets InputCoreManager.menuShowing to false.
		setState(NULL_STATE);

	}

	/** 首选词菜单 */
	private final static byte MENU_STATE = 1;

	/** 删除确认状态 */
	private final static byte CONFIRM_STATE = 2;

	/** 替换选择状态 */
	private final static byte REPLACE_STATE = 3;

	/** 分组列表状态 */
	private final static byte GROUP_STATE = 4;

	/** 空的状态 */
	private final static byte NULL_STATE = 0;

	/** 当前菜单状态 */
	private byte state;

	/**
	 * 词条菜单响应操作。
	 * 
	 * @see DialogInterface.OnClickListener
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cases that break out of this switch reach finishAndRefresh and close the menu; cases
		// that return leave the menu open, because a further dialog has just been shown.
		switch (state) {
		case MENU_STATE:
			// The negative button sends which = -2, which fails this range test, so cancel closes
			// the menu.
			if (actions == null || which < 0 || which >= actions.length) {
				break;
			}
			// which is a position in the shown items, and actions holds the code for each
			// position, as filled by buildLabels.
			switch (actions[which]) {
			case 8:
			case 9:
				// 词库词条删除/去星需确认
				showConfirmDelete(actions[which]);
				return;
			case 10:
				// 需要选择分组，显示分组列表
				showGroups();
				return;
			case 11:
				synchronized (InputCoreManager.inputCore) {
				InputCoreManager.inputCore.PlQueryCmd(entry.index, 44);
				}
				// The break below leaves only the inner switch, so control falls into the
				// CONFIRM_STATE case; its positive-button test fails for an item index, so it goes
				// on to finishAndRefresh.
				addWord(entry);
				break;
			default:
				return;
			}
		case CONFIRM_STATE:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Words with flag 1 get command 45 or 46, depending on the star state read in
				// showMenu, and are recorded through addWord; other words get command 4.
				if (entry.hasFlag((short) 1)) {
					synchronized (InputCoreManager.inputCore) {
					if (starred) {
						InputCoreManager.inputCore.PlQueryCmd(entry.index, 45);
					} else {
						InputCoreManager.inputCore.PlQueryCmd(entry.index, 46);
					}
					}
					addWord(entry);
				} else {
					synchronized (InputCoreManager.inputCore) {
					InputCoreManager.inputCore.PlQueryCmd(entry.index, 4);
					}
				}
			}
			break;
		case REPLACE_STATE:
			if (which != DialogInterface.BUTTON_POSITIVE) {
				break;
			}
			// Reads as many characters before the cursor as the title has, to see if the word is
			// already in front of the cursor.
			CharSequence head = AsyncTextReader.getInstance().getTextBeforeCursor(title.length(), 0);
			StringBuilder sb = new StringBuilder();
			// 光标前不是当前词条时，先写入分组名或词条
			if (head == null || !title.equals(head)) {
				sb.append(groupName == null ? title : groupName);
			}
			sb.append(':');

			boolean replaced = false;
			// Only checked items are used, and an item without a colon is skipped; if nothing is
			// appended, no text is committed.
			for (int i = 0; i < checked.length; i++) {
				if (!checked[i]) {
					continue;
				}
				String right = entries[i];
				int post = right.indexOf(':');
				if (post != -1) {
					// The first colon is removed and a space is added before the item: "a : b"
					// gives " a  b".
					sb.append(" " + right.substring(0, post) + right.substring(post + 1));
					replaced = true;
				}
			}
			if (replaced) {
				service.imeController.commitText(sb.toString());
				InputCoreManager.coreSettings.record((short) 226);
			}
			break;
		case GROUP_STATE:
			break;
		default:
			return;
		}
		finishAndRefresh();
	}

	/**
	 * 处理替换列表的勾选和分组列表的选择。
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (state) {
		case REPLACE_STATE:
			// Toggles the item's flag and its check mark together, so the positive button in
			// onClick reads the same choices the user sees.
			if (view instanceof CheckedTextView && position < checked.length) {
				checked[position] = !checked[position];
				((CheckedTextView) view).setChecked(checked[position]);
			}
			break;
		case GROUP_STATE:
			// The group list is only shown when there are two or more groups, and groupNames is
			// filled in list order, so position selects the same group.
			if (groupNames == null || groupNames.length <= 1) {
				break;
			}
			ArrayList<String> matchWords = groups.get(groupNames[position]);
			// The group dialog is dismissed first, because showDialog replaces the dialog field
			// with the new list.
			dialog.dismiss();
			groupName = groupNames[position];
			showList(matchWords, REPLACE_STATE);
			break;
		}
	}

	/**
	 * 设置当前词条。
	 * 
	 * @param entry 词条为空时清除当前词条。
	 */
	public final void setEntry(CoreString entry) {
		if (entry == null) {
			this.entry = null;
		} else {
			// A new CoreString is filled from the argument through copy, and its groups are then
			// built for showGroups.
			this.entry = new CoreString();
			this.entry.copy(entry);
			buildGroups();
		}
	}

	/**
	 * 关闭菜单。
	 */
	public final void close() {
		// The dialog is dismissed only if it is still showing, but the reference is always
		// dropped.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		state = NULL_STATE;
		entry = null;
		InputCoreManager.menuShowing = false;
	}

	/**
	 * 弹出词条菜单。
	 */
	public final void showMenu() {
		// The star state comes from input-core command 21, where a positive result means starred;
		// it picks between action codes 8 and 9.
		if (entry == null) {// 如果entry为空则不弹出菜单
			return;
		}
		loadLabels(service);
		synchronized (InputCoreManager.inputCore) {
		starred = InputCoreManager.inputCore.PlQueryCmd(entry.index, 21) > 0;
		}
		// Three action slots, where -1 means absent: slot 0 delete or unstar, slot 1 groups, slot
		// 2 the code 11 action.
		byte[] codes = new byte[3];
		Arrays.fill(codes, (byte) -1);
		// 用户词典是否可删除，词条是否可删除
		if (InputCoreManager.flagBoolArray[4] && entry.canDel()) {
			codes[0] = starred ? (byte) 8 : (byte) 9;
		}
		if (entry.hasFlag((short) 1)) {
			codes[1] = 10;
			if (starred) {
				codes[2] = 11;
			} else if (entry.canDel()) {
				codes[2] = 11;
			} else {
				codes[0] = 9;
			}
		}
		String[] menu = buildLabels(codes);
		// When every slot is -1 there is nothing to show, and the state is left unchanged.
		if (menu == null) {
			return;
		}
		service.imeController.hidePopups();
		setState(MENU_STATE);
		if (ImeService.spTableManager != null) {
			ImeService.spTableManager.clearInput();
			ImeService.spTableManager.endSession();
		}
		// 更新候选区，需要时更新编辑区
		refreshInput();
		// A word with only code 9 and no flag 1 skips the list and goes straight to the confirm
		// dialog, e.g. codes {9, -1, -1}.
		if (codes[0] == 9 && !entry.hasFlag((short) 1)) {
			showConfirmDelete((byte) 9);
			return;
		}
		Builder builder = new Builder(service);
		builder.setTitle(this.entry.value);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.bt_cancel, this);
		builder.setItems(menu, this);
		showDialog(builder);
	}

	/**
	 * 更新候选区，需要时更新编辑区。
	 */
	public final void refreshInput() {
		// The edit view check is read before updateCandidates runs, and its result decides the
		// later full update.
		InputCoreManager.needRefresh = true;
		boolean updateEditview = service.imeState.needUpdateEdit();
		service.imeController.updateCandidates();
		service.imeController.invalidateCandidates();
		if (updateEditview) {
			service.imeController.update();
		}
	}

	/**
	 * 根据能在当前词条上操作的菜单项索引列表建立菜单菜单项列表。
	 * 
	 * @param indices
	 */
	private String[] buildLabels(byte[] indices) {
		// Compacts the slot codes into menu text and a matching actions array; for {9, -1, -1} the
		// menu is {labels[9]} and actions is {9}. Returns null, and clears actions, when no code
		// is valid; labels must already be loaded.
		String[] menuItems = null;
		actions = null;
		if (indices != null) {
			int length = 0;
			for (int i = 0; i < indices.length; i++) {
				if (indices[i] >= 0) {
					length++;
				}
			}
			if (length > 0) {
				menuItems = new String[length];
				actions = new byte[length];
				int k = 0;
				for (int i = 0; i < indices.length; i++) {
					if (indices[i] >= 0) {
						menuItems[k] = labels[indices[i]];
						actions[k] = indices[i];
						k++;
					}
				}
			}
		}
		return menuItems;
	}

	/**
	 * 显示对话框。
	 * 
	 * @param builder
	 */
	private boolean showDialog(Builder builder) {
		// Returns true only when the dialog was created and shown.
		dialog = builder.create();
		if (dialog == null) {
			return false;
		}
		// OnShowListener exists from API 8, so older systems skip it; the listener makes the list
		// and all buttons unfocusable.
		if (ImeEnv.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if (WordMenuDialog.this.dialog == null) {
						return;
					}
					ListView listView = WordMenuDialog.this.dialog.getListView();
					if (listView != null) {
						listView.setFocusable(false);
						listView.setItemsCanFocus(false);
					}
					Button positiveButton = WordMenuDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (positiveButton != null) {
						positiveButton.setFocusable(false);
					}
					Button negativeButton = WordMenuDialog.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (negativeButton != null) {
						negativeButton.setFocusable(false);
					}
					Button neutralButton = WordMenuDialog.this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (neutralButton != null) {
						neutralButton.setFocusable(false);
					}
				}
			});
		}

		// Without a window token from the candidate view the dialog is dropped and nothing is
		// shown.
		if (service.candidateView == null || service.candidateView.getWindowToken() == null) {
			dialog.setOnShowListener(null);
			dialog = null;
			return false;
		}
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		// The dialog is attached to the candidate view's window as an application-attached dialog.
		params.token = service.candidateView.getWindowToken();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(params);
		dialog.show();
		return true;
	}

	/**
	 * 显示删除词条确认框（针对词库词条）。
	 */
	private void showConfirmDelete(byte confirmType) {
		setState(CONFIRM_STATE);
		Builder confirm = new Builder(service);
		// Code 8 shows message label 7, and any other code shows label 6.
		int index = (confirmType == 8) ? 7 : 6;
		confirm.setMessage(labels[index]);
		confirm.setTitle(this.entry.value);
		confirm.setPositiveButton(R.string.bt_yes, this);
		confirm.setNegativeButton(R.string.bt_no, this);
		confirm.setCancelable(false);
		showDialog(confirm);
	}

	/**
	 * 读取当前词条的关联条目并按分组整理。<br>
	 * 结果前半为名称，后半为对应内容；内容中带"``"时，其后部分为分组名，否则归入以当前词条为名的分组。
	 */
	private void buildGroups() {
		// Only words with flag 1 have groups; for other words the fields are left as they were.
		if (!entry.hasFlag((short) 1)) {
			return;
		}
		title = this.entry.value;
		String[] all = null;
		synchronized (InputCoreManager.inputCore) {
		// getCtCount returns -1 when there is no related record; both calls run under the
		// input-core lock.
		int index = InputCoreManager.inputCore.getCtCount(this.entry);
		if (index != -1) {
			all = InputCoreManager.inputCore.PlCtGetContact(index);
		}
		}
		if (all == null) {
			groups = null;
			return;
		}
		// 获取分组名和同音词集合，并按分组处理
		int len = all.length >> 1;
		entries = new String[len];
		checked = new boolean[len];
		groups = new HashMap<String, ArrayList<String>>();
		for (int i = 0; i < len; i++) {
			int start = 0;
			int end = 0;
			start = i + len;
			// Example: all = {"n1", "n2", "c1``G", "c2"} gives group "G" with "n1 : c1" and a
			// group named after the title with "n2 : c2".
			end = all[start].indexOf("``");
			if (end == -1) {
				String value = all[i] + " : " + all[start];
				if (groups.containsKey(title)) {
					groups.get(title).add(value);
				} else {
					ArrayList<String> s = new ArrayList<String>();
					s.add(value);
					groups.put(title, s);
				}
			} else {
				String key = all[start].substring(end + 2);
				String value = all[i] + " : " + all[start].subSequence(0, end);
				if (groups.containsKey(key)) {
					groups.get(key).add(value);
				} else {
					ArrayList<String> s = new ArrayList<String>();
					s.add(value);
					groups.put(key, s);
				}
			}
		}
	}

	/**
	 * 显示所有分组列表。标题为最外层的分组词条。<br>
	 * 仅用作二级菜单使用，选择替换分组后显示仍调用showList方法。
	 */
	public final void showGroups() {
		if (groups == null) {
			return;
		}
		service.imeController.hidePopups();
		loadLabels(service);
		// HashMap order is not fixed, so groups may show in any order; groupNames keeps the order
		// in which they are listed.
		int len = groups.size();
		groupNames = new String[len];
		Iterator<String> iter = groups.keySet().iterator();

		// With no groups nothing is shown after the popups are hidden.
		if (len == 1) {// 如果只有一组同音，默认直接显示同音词列表
			String key = iter.next();
			groupNames[0] = key;
			ArrayList<String> groupEntries = groups.get(key);
			groupName = key;
			showList(groupEntries, REPLACE_STATE);
		} else if (len > 1) {// 否则显示同音分组列表
			ArrayList<String> keys = new ArrayList<String>();
			int i = 0;
			while (iter.hasNext()) {
				String key = iter.next();
				groupNames[i] = key;
				keys.add(key);
				i++;
			}
			showList(keys, GROUP_STATE);
		}
	}

	/**
	 * 解析分组词条。<br>
	 * 首字符为类型数字，其余为词条内容；显示时以对应的类型标签替换类型数字。类型为0或1的词条默认选中。
	 * 
	 * @param groupEntries
	 */
	private void parseGroupEntries(ArrayList<String> groupEntries) {
		checked = new boolean[groupEntries.size()];
		entries = new String[groupEntries.size()];
		for (int i = 0; i < checked.length; i++) {
			String tmp = groupEntries.get(i);
			// Needs a non-empty string; its first character must be a digit that indexes into
			// labels.
			String keyString = tmp.substring(0, 1);
			String valueString = tmp.substring(1);
			int keyIndex = 0;
			try {
				keyIndex = Integer.parseInt(keyString);
			} catch (Exception e) {
				// Clearing the list makes showList return without showing anything.
				groupEntries.clear();// 解析数字不对，出现异常词表时返回，不予显示
				return;
			}
			// Types 0 and 1 start checked, so they are used if the user confirms without changes.
			if (keyIndex == 0 || keyIndex == 1) {
				checked[i] = true;
			}
			tmp = (labels[0 + keyIndex]) + valueString;
			entries[i] = tmp;// 所有同音词前拼接原始标识
			// The shared list in groups is rewritten in place with the labelled text.
			groupEntries.set(i, tmp);// 更新列表内容
		}
	}

	/**
	 * 加载菜单文本，context为空时释放。
	 */
	public final void loadLabels(Context context) {
		// context is only tested for null; the text is always read from the application context.
		if (context == null) {
			labels = null;
		} else {
			labels = InputCoreManager.getAppContext().getResources().getStringArray(R.array.deldialog);
		}
	}

	/**
	 * 设置词条状态。
	 * 
	 * @param state
	 */
	private void setState(byte state) {
		// Any state above NULL_STATE marks the menu as showing.
		InputCoreManager.menuShowing = state > NULL_STATE;
		this.state = state;
	}

	// 结束菜单并刷新界面
	private void finishAndRefresh() {
		// In rom mode 1 a pending update is also flagged before the full update; close runs last
		// and resets the state.
		if (InputCoreManager.romMode == 1) {
			service.imeFlags.pendingUpdate = true;
		}
		service.imeController.update();
		close();
	}

	/**
	 * 列表菜单展示。<br>
	 * 分组列表为单选列表，替换列表为多选列表并显示确认按钮。
	 * 
	 * @param entriesList
	 * @param menuId
	 */
	private void showList(ArrayList<String> entriesList, byte menuId) {
		// The state is set before the empty check, so an empty list leaves the new state set with
		// no dialog.
		setState(menuId);
		if (menuId == REPLACE_STATE) {
			parseGroupEntries(entriesList);
		}
		// parseGroupEntries may have cleared the list, so this check must come after it.
		if (entriesList == null || entriesList.size() <= 0) {
			return;
		}
		Builder builder = new Builder(service);
		ListView listView = new ListView(service);
		int itemType = menuId == GROUP_STATE ? android.R.layout.simple_list_item_1
			: android.R.layout.simple_list_item_multiple_choice;

		// Items are drawn with black text whether they are plain or checkable rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(service, itemType,
			entriesList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View retView = super.getView(position, convertView, parent);
				if (retView != null) {
					if (retView instanceof CheckedTextView) {
						((CheckedTextView) retView).setTextColor(Color.BLACK);
					} else {
						((TextView) retView).setTextColor(Color.BLACK);
					}
				}
				return retView;
			}
		};
		listView.clearChoices();
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(false);

		// The replace list is multiple-choice, with check marks taken from checked, and has yes
		// and no buttons; the group list uses single taps and a cancel button.
		if (menuId != GROUP_STATE) {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			for (int i = 0; i < checked.length; i++) {
				listView.setItemChecked(i, checked[i]);
			}
			builder.setTitle(this.groupName);
			builder.setPositiveButton(R.string.bt_yes, this);
			builder.setNegativeButton(R.string.bt_no, this);
			builder.setCancelable(false);
		} else {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			builder.setTitle(this.title);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.bt_cancel, this);
		}

		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);

		builder.setView(listView);
		// Once the dialog is shown, the list's parent is given a white background.
		if (showDialog(builder) && listView.getParent() != null) {
			((FrameLayout) listView.getParent()).setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * 记录词条并保存。
	 * 
	 * @param coreString
	 */
	private void addWord(CoreString coreString) {
		if (coreString != null) {
			String word;
			// For English words the text is read into a new CoreString through PlGetStr mode 3;
			// other words use their own value.
			if (coreString.isEn()) {
				CoreString inputCoreString = new CoreString();
				synchronized (InputCoreManager.inputCore) {
				InputCoreManager.inputCore.PlGetStr(inputCoreString, coreString.index, 3);
				}
				word = inputCoreString.value;
			} else {
				word = coreString.value;
			}
			// A non-null word is added to the deleted-name records, which are then saved.
			if (word != null) {
				ContactImportTask.ContactDeleteRecords.getInstance().addDeletedName(word);
				ContactImportTask.ContactDeleteRecords.getInstance().save();
			}
		}
	}
}
