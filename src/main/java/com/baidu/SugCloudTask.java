/*
 * A cloud task that fetches suggestions. toText builds the query from the text before the cursor
 * and, for priority 0, from the composing state. That text, or the text given to onSelect, is kept
 * in editorText. onHide marks the task done when there is no usable text, so shouldSkip stops
 * later requests. showResult writes the manager's result word into the shared core string holder
 * and, once the card state is ready, sends suggestions either as an event or to the candidate
 * panel, depending on the editor id.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudLog;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.searchservice.bean.SuggestEventBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;

public class SugCloudTask extends BaseCloudTask {

    public static boolean sugEnabled;

    @Override
    public Object[] getItems() {
        return getSugResults();
    }

    /**
     * Only ever set to true, so once onHide sets it, every later startRequest with this task stops
     * at shouldSkip.
     */
    private boolean done;
    private String editorText;

    public SugCloudTask(int sugType, InputController ic, String[] candidateTexts, CloudResultCallback<CloudOutputService> callback) {
        super(callback, 2, sugType);
        this.words = candidateTexts;
        this.inputController = ic;
    }

    private InputController inputController;
    private String[] words;

    @Override
    public void onHide() {
        if (AppContext.imeService != null) {
            // For the package name compared here only, the editor id comes from the category
            // matching the editor content, or the default when none matches.
            if ("com.baidu.input_heisha".equals(CloudInfo.getSugPackageInfo())) {
                VerticalCategoryBean bean;
                bean = AppContext.imeService.findCategoryByEditorContent();
                CloudInfo.setEditorId(bean != null ? bean.getEditorId() : SearchState.getDefaultEditorId());
            }
            // Priority 1 needs non-empty editor text; for any priority, null text also closes the
            // candidate popup.
            if (priority == 1 && (editorText == null || TextUtils.isEmpty(editorText))) {
                done = true;
            }
            if (editorText == null) {
                done = true;
                inputController.dismissCandidatePopup();
            }
            CloudLog.setEditorString(editorText);
        }
    }

    @Override
    public void onSelect(String word) {
        editorText = word;
    }

    @Override
    public void showResult() {
		CloudOutputService output = CloudDataManager.getInstance().getResult();
		// The holder gets the result word and index -18 whenever a result exists, even if no
		// suggestions are shown below.
		if (output != null && AppContext.coreStringHolder != null) {
			AppContext.coreStringHolder.value = output.word;
			AppContext.coreStringHolder.index = -18;
			EmojiInitializer.recordDailyUse((byte) 1, (short) 1848);
		}
		if (AppContext.imeService.imeController.cloudController.isCardReady()) {
			// Text counts as present if the composing text or editor text is non-empty, or the
			// priority is not 0; priority 4 also needs text before the cursor.
			boolean isEditorValid = !TextUtils.isEmpty(inputController.composedText) ||
					!TextUtils.isEmpty(editorText) ||
					getPriority() != 0;
            isEditorValid = isEditorValid && !(getPriority() == 4 &&
                              TextUtils.isEmpty(getInputText()));
            if (isEditorValid) {
                CloudOutputService[] suggestions = CloudDataManager.getInstance().getSugResults();
                SuggestEventBean data = new SuggestEventBean(
						CloudInfo.getEditorId(),
						suggestions,
						getPriority() == 1);
                if (!ArrayUtils.isEmpty(suggestions)) {
                    // Editor ids of 101 and up go out as an event; lower ids go straight to the
                    // candidate panel, and only while the search service is off.
                    if (CloudInfo.getEditorId() >= 101) {
                        EventDispatcher.getInstance().post(new SuggestEvent(data));
                    } else {
                        if (!AppContext.imeService.isSearchServiceOn()
                                && inputController.candidatePanel != null) {
                            inputController.candidatePanel.postCandidates(data.getCloudOutputServices(), data.isToClose());
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldSkip() {
        return done;
    }

    public CloudOutputService[] getSugResults() {
        return CloudDataManager.getInstance().getSugResults();
    }

    @Override
    public String toText(ComposingBuffer buf) {
        if (AppContext.imeService != null) {
            String prefix = getInputText(buf);
            // Priority 1 with no text, or text of 15 characters or more, returns null, so
            // startRequest sets no unicode.
            if (priority == 1 && (prefix == null || TextUtils.isEmpty(prefix))) {
                return null;
            }
            if (prefix != null && prefix.length() >= 15) {
                return null;
            }

            if (priority == 0) {
                // For priority 0 in type group 32, type 33 appends the raw input, while types 34
                // and 35 outside alternate mode replace the text with the first candidate. Other
                // types append that candidate: "ab" with candidates {"cd"} gives "abcd".
                if (inputController.imeState2.typeGroup == 32) {
                    byte id = AppContext.imeService.imeState.type;
                    if (id == 33) {
                        if (buf.getRawInput() != null) {
                            prefix = (prefix == null ? "" : prefix) + buf.getRawInput();
                        }
                    } else if (!ImeSettings.alternateMode &&
                            (id == 35
                                    || id == 34)) {
                        if (words != null && words.length > 0) {
                            prefix = words[0];
                        }
                    } else if (words != null && words.length > 0) {
                        prefix = (prefix == null ? "" : prefix) + words[0];
                    }
                }
            }
            // Stored so that onHide and showResult see the same text the request carried.
            editorText = prefix;
            return prefix;
        }
        return null;
    }

    @Override
    public int getDelay() {
        return 0;
    }

    private String getInputText() {
        return getInputText(inputController.getComposingBuffer());
    }

    /** The text before the cursor without the composing text that buf (the request's buffer) holds. */
    private String getInputText(ComposingBuffer buf) {
        CharSequence chars = AsyncTextReader.getInstance().getTextBeforeCursor(15, 0);
        String text = null;
        // Only a String result is used; any other CharSequence, such as styled text, yields null.
        if (chars != null && chars instanceof String) {
            text = (String) chars;
            // drop the composing text that is still shown in the editor
            if (!ImeSettings.alternateMode && AppContext.imeService.imeState.type == 33 && priority != 2) {
                String composing = buf.getComposingText(false);
                // The composing suffix is trimmed only if it fits: "hello" with composing "lo"
                // leaves "hel".
                if (composing.length() <= text.length()) {
                    text = text.substring(0, text.length() - composing.length());
                }
            }
        }
        return text;
    }
}
