/*
 * Holds one pending insertion and commits it into the editor for which it was started.
 * startInsertWithTip or insertPaintText store the texts, mode and intent and build a content
 * source, while prepareDeleteSpace queues removal of a full-width space. commit(false) acts only
 * when an input connection exists, the input view is shown and the stored session id equals the
 * service's fieldId. A success is confirmed by finding the first text in the editor afterwards,
 * and it resets the state. A failure may show the stored tip, and setEnabled(true) retries any
 * pending content.
 */
package com.baidu.input.ime.insert;

import android.content.Intent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.ClipboardContentSource;
import com.baidu.IntentContentSource;
import com.baidu.ContentSource;
import com.baidu.AppContext;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 向文本框中插入文本的管理类
 */
public class InsertTextHandler {
    /**
     * 插入文本的方式
     */
    static public enum ActionMode {
        /**
         * Chosen by insertPaintText, which pairs it with a ClipboardContentSource.
         */
        INSERT_PAINT_TEXT,
        /**
         * Default mode from the constructor; createInserter builds an IntentContentSource from the
         * stored intent for it.
         */
        INSERT_URL,
        /** 删除光标旁的全角空格 */
        DELETE_SPACE,
        /** 微信图片的path */
        INSERT_WECHAT_PIC_PATH
    }
    /** 是否空文本 */
    protected boolean empty;
    /** 提交前是否先删除光标前的全角空格 */
    protected boolean spaceAware;
    /** 将要写入的文本，可以从这里获取 */
    protected List<String> texts;
    /** 插入的意图，用于创建内容来源 */
    protected Intent intent;
    /** 插入数据的方式 */
    protected ActionMode mode;
    /** 当前的内容来源 */
    protected ContentSource inserter;
    /** 提示信息 */
    protected String toastMessage;
    /**
     * Set only by commit in preview mode for content that is neither a delete-space nor an
     * INSERT_WECHAT_PIC_PATH insert; initData clears it.
     */
    public boolean sent = false;
    // 插入时的会话号，提交时与输入法当前的会话号比较
    protected int sessionId;

    /**
     * Starts empty, so hasContent stays false until a start or prepare method runs.
     */
    public InsertTextHandler() {
        this.spaceAware = false;
        this.mode = ActionMode.INSERT_URL;
        this.empty = true;
    }

    /**
     * Leaves inserter null, because initData clears it and no source is built here; DELETE_SPACE
     * needs no texts to count as content.
     */
    public void prepareDeleteSpace() {
        initData();
        this.empty = false;
        this.mode = ActionMode.DELETE_SPACE;
    }

    /**
     * initData has already cleared any list, so the old list object is reused and ends up holding
     * exactly this one string.
     */
    public void insertPaintText(String bci) {
        initData();
        if (null == this.texts) {
            this.texts = new ArrayList<String>();
        } else
            this.texts.clear();
        this.texts.add(bci);
        this.empty = false;
        this.spaceAware = false;
        this.mode = ActionMode.INSERT_PAINT_TEXT;
        this.createInserter(this.mode);
    }

    /**
     * Uses the standard insert_inputhere string as the failure tip.
     */
    public void startInsert(List<String> texts, Intent in, boolean spaceAware, ActionMode mode) {
        startInsertWithTip(texts, in, spaceAware, mode, AppContext.imeService.getString(R.string.insert_inputhere));
    }

    /** 开始插入过程
     * @param texts 输出文本
     * @param in 插入的转向地址,不用url的话填null
     * @param spaceAware 提交前是否先删除光标前的全角空格
     * @param mode 插入的方式
     * @param tip 插入失败时的提示信息
     */
    public void startInsertWithTip(List<String> texts, Intent in, boolean spaceAware, ActionMode mode, String tip) {
        // The caller's list is stored as given, so a later initData or reset clears that same
        // list.
        this.texts = texts;

        this.intent = in;
        this.empty = false;

        this.spaceAware = spaceAware;
        this.mode = mode;
        this.toastMessage = tip;
        // createInserter reads this.intent, so the intent must be assigned before this call.
        this.createInserter(mode);
    }

    /**
     * Example: DELETE_SPACE with empty false gives true even when texts is null; INSERT_URL with
     * an empty list gives false.
     */
    public boolean hasContent() {
        boolean eHasStr = (!this.empty) &&
                (this.mode == ActionMode.DELETE_SPACE || (this.texts != null && this.texts.size() > 0));
        return eHasStr;
    }

    public void setSessionId(int id){
        sessionId =  id;
    }

    /**
     * Unlike initData, this also zeroes the session id, so a later commit proceeds only when
     * fieldId is 0 or setSessionId is called again.
     */
    public void reset() {
        initData();
        sessionId = 0;
    }

    /**
     * Keeps mode, spaceAware and toastMessage; only the content, intent, source and preview flag
     * are dropped.
     */
    public void initData() {
        if (null != this.texts)
            this.texts.clear();
        this.empty = true;
        this.intent = null;
        this.inserter = null;
        sent = false;
    }

    /** 返回将要写入的文本
     */
    public List<String> getTexts() {
        return this.texts;
    }

    public final boolean deleteIdeographicSpace(boolean autoCommit) {
        boolean ret = false;
        InputConnection ic = AppContext.imeService.getCurrentInputConnection();
        ExtractedText et = ic != null ? ic.getExtractedText(new ExtractedTextRequest(), 0) : null;
        etLabel:
        if (et != null && et.text != null && et.text.length() > 0) {
            if (et.selectionStart <= 0) {
                if (autoCommit && et.selectionStart < et.text.length()) {
                    final char first = et.text.charAt(et.selectionStart);
                    // 全角空格
                    if (first == '\u3000')
                        ret =  ic.deleteSurroundingText(0, 1);
                }
                // Leaving the block here keeps charAt(selectionStart - 1) from running with
                // selectionStart 0 or -1; with autoCommit the character after the cursor is
                // checked instead.
                break etLabel;
            }

            final char last = et.text.charAt(et.selectionStart - 1);
            if (last == '\u3000')
                ret = ic.deleteSurroundingText(1, 0);
        }
        return ret;
    }

    /**
     * @return 当前的内容来源
     */
    public ContentSource getInserter() {
        return inserter;
    }

    /**
     * DELETE_SPACE and INSERT_WECHAT_PIC_PATH fall to the default and also get an
     * IntentContentSource.
     */
    private void createInserter(ActionMode mode) {
        switch (mode) {
            case INSERT_URL:
                inserter = new IntentContentSource(intent);
                break;
            case INSERT_PAINT_TEXT:
                inserter = new ClipboardContentSource();
                break;
            default:
                inserter = new IntentContentSource(intent);
        }
    }

    /**
     * Returns null when the intent has no "url" extra. Example: url "u", verify_code "v",
     * insert_title true gives [title, "uv"]. The intent is rewritten in place: url, ttl_notie and
     * verify_code are removed and res_str, title and content are added.
     */
    public List<String> parseUrlIntent(Intent intent) {
        List<String> texts = null;

        String url = intent.getStringExtra("url");
        if (url != null) {
            intent.removeExtra("url");
            String title = intent.getStringExtra("ttl_notie");
            intent.removeExtra("ttl_notie");
            String vcode = intent.getStringExtra("verify_code");
            boolean ins = intent.getBooleanExtra("insert_title", false);
            texts = new ArrayList<String>();
            if (ins)
                texts.add(title);

            if (vcode != null) {
                texts.add(url+vcode);
                intent.removeExtra("verify_code");
            } else
                texts.add(url);
            intent.putExtra("res_str", url);
            intent.putExtra("title", title);
            intent.putExtra("content", url);
        }

        return texts;
    }

    public boolean commitTexts(boolean withEnter, boolean spaceAware) {
        String text;
        boolean ret = false;
        // With spaceAware, nothing is committed unless a full-width space before the cursor was
        // actually deleted.
        ret = spaceAware ? deleteIdeographicSpace(false) : true;
        if (ret && texts!=null && texts.size() > 0) {

            for(int i=0;i<texts.size();i++){
                text = texts.get(i);
                if (AppContext.flagBoolArray[63])
                    text = text.trim();

                AppContext.imeService.imeController.commitText(text);
            }
			// Success is checked by reading the editor text back; the first text only has to
			// appear somewhere in it. In INSERT_WECHAT_PIC_PATH mode the check is skipped and the
			// result is false.
			InputConnection connection=AppContext.imeService.getCurrentInputConnection();
			if(connection!=null){
					ExtractedText et = connection.getExtractedText(new ExtractedTextRequest(), 0);
					if(mode != ActionMode.INSERT_WECHAT_PIC_PATH){
						String first = texts.get(0);
						//内容已经插入文本框才视为成功
						if (et != null && et.text != null) {
							String current = et.text.toString();
							if (first != null && current.indexOf(first) >= 0) {
								// Reset clears texts and session so the same content cannot be
								// committed twice.
								reset();
								return true;
							}
						}
					}
			}
            return false;
        }
        return false;
    }

    /**
     * 提交插入的内容
     * @param preview 是否为预览状态
     */
    public void commit(boolean preview) {
        if (!hasContent())
            return;

        boolean toast = true;
        if (preview) {
            // 微信图片和删除空格模式在预览状态下不处理
            if(mode == ActionMode.INSERT_WECHAT_PIC_PATH){
                return;
            }else if(mode == ActionMode.DELETE_SPACE){
                return;
            }else{
                sent = true;
                if(AppContext.coreSettings != null)
                    AppContext.coreSettings.markKey(1889);
            }
        } else {
            InputConnection ic = AppContext.imeService.getCurrentInputConnection();
            ExtractedText et = ic != null ? ic.getExtractedText(new ExtractedTextRequest(), 0) : null;
            // Commits only into the editor whose field id matches the session recorded at insert
            // time, and only while the input view is shown.
            if (ic != null && et != null
                    && AppContext.imeService.isInputViewShown()
                    && sessionId == AppContext.imeService.fieldId) {

                switch (mode) {
                    case DELETE_SPACE:
                        // preview is false on this path, so only the character before the cursor
                        // is examined.
                        toast = !deleteIdeographicSpace(preview);
                        if (!toast)
                            this.reset();
                        break;
                    default:
                        toast = !commitTexts(preview, this.spaceAware);
                }
            }

            // toast stays true when the preconditions above fail. DELETE_SPACE never shows a tip.
            if (toast) {
                switch (mode) {
                    case INSERT_URL:
                    case INSERT_PAINT_TEXT:
                        // URL and paint-text tips appear only when the key marked by the preview
                        // branch is positive, or when core settings are not loaded.
                        if (AppContext.coreSettings == null || AppContext.coreSettings.getKeyValue(1889) > 0)
                            AppContext.imeService.makeToast(toastMessage, Toast.LENGTH_SHORT);
                        break;
                    case INSERT_WECHAT_PIC_PATH:
                        AppContext.imeService.makeToast(toastMessage, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Read through isEnabled; commit itself does not consult this flag.
     */
    private boolean enabled = true;

    /**
     * Off while the service sets up a new editor (onStartInput), on again when its input view
     * starts: an insert waiting for that editor's session is then committed into it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The retried commit still needs the session id to match the new editor's fieldId.
        if (enabled && hasContent()) {
            commit(false);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
