/*
 * Turns index selections into GameCorpusState changes, asynchronous corpus or history loads
 * through GameCorpusManager, and updates to the layout. The same controller commits candidate text
 * through the IME, first letting the manager rewrite it when the game keyboard is on. The field
 * currentCorpus is filled by corpus loads and read when the activity or popup opens. Stats are
 * keyed as userKey plus "_2" in the tiny voice state, otherwise "_3". The static helpers read
 * panel sizes from InputCoreManager and scale dimensions by font size.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.ImeGameCorpusActivity;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;
import com.baidu.util.PixelUtil;

import java.util.Iterator;
import java.util.List;

public class GameCorpusController implements IndexListener {

	private Context mContext;
	private GameCorpusBean currentCorpus;
	private final GameCorpusLayout corpusLayout;

	public GameCorpusController(Context context, GameCorpusLayout layout) {
		this.mContext = context;
		this.corpusLayout = layout;
		initState();
	}

	/**
	 * The user key comes from the editor package. The record type comes from preference 66
	 * (default 3) and is written back through setRecordType.
	 */
	private void initState() {
		GameCorpusState.setUserKey(InputCoreManager.getEditorPackage());
		setRecordType(PrefsHolder.prefs.getInt(66, 3));
	}

	@Override
	public void onIndexChanged(int index) {
		GameCorpusState.setModeState(index);
		if (1 == index) {
			startCorpusActivity();
			StatManager.getInstance().record(
					50163,
					GameCorpusState.getUserKey()
							+ "_"
							+ (GameCorpusController.isTinyVoiceState() ? 2 : 3));
		} else if (2 == index) {
			GameCorpusState.setPanelState(0);
			GameCorpusState.setPendingIndex(-1);
			if (!isTinyVoiceState()) {
				openCorpusPanel(null, -1);
			} else if (corpusLayout != null) {
				corpusLayout.setModeType(1);
			}
			StatManager.getInstance().record(
					50162,
					GameCorpusState.getUserKey()
							+ "_"
							+ (GameCorpusController.isTinyVoiceState() ? 2 : 3));
		} else if (3 == index) {
			loadCorpus();
			StatManager.getInstance().record(
					50164,
					GameCorpusState.getUserKey()
							+ "_"
							+ (GameCorpusController.isTinyVoiceState() ? 2 : 3));
		} else if (4 == index) {
			loadHistory();
			StatManager.getInstance().record(
					50165,
					GameCorpusState.getUserKey()
							+ "_"
							+ (GameCorpusController.isTinyVoiceState() ? 2 : 3));
		}
	}

	/**
	 * currentCorpus may still be null if no corpus load has finished, so the title extra is added
	 * only when it is present. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an
	 * activity.
	 */
	public void startCorpusActivity() {
		Intent intent = new Intent(mContext, ImeGameCorpusActivity.class);
		intent.putExtra("game_corpus_info", currentCorpus);
		if (currentCorpus != null) {
			intent.putExtra("title", currentCorpus.getTitle());
		}
		if (!(mContext instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Loads both lists whatever the record type, unlike reloadByRecordType.
	 */
	public void start() {
		GameCorpusState.setModeState(GameCorpusState.getRecordType());
		loadHistory();
		loadCorpus();
	}

	/**
	 * Reloads only the list that matches the record type (3 for corpus, 4 for history). Any other
	 * type only sets the mode state.
	 */
	private void reloadByRecordType() {
		int type = GameCorpusState.getRecordType();
		GameCorpusState.setModeState(type);
		if (type == 3) {
			loadCorpus();
		} else if (type == 4) {
			loadHistory();
		}
	}

	/**
	 * The history result goes only to the layout; currentCorpus is left unchanged.
	 */
	private void loadHistory() {
		GameCorpusManager.getInstance().queryHistoryAsync(
				GameCorpusState.getUserKey(), new ResponseCallback() {
					@Override
					public void onResponse(Object o) {
						handleHistory((GameCorpusBean) o);
					}

					public void handleHistory(GameCorpusBean bean) {
						if (corpusLayout != null) {
							corpusLayout.setContentHistory(bean);
						}
					}
				});
	}

	private void loadCorpus() {
		GameCorpusManager.getInstance().queryCorpusAsync(
				GameCorpusState.getUserKey(), new ResponseCallback() {
					@Override
					public void onResponse(Object o) {
						handleCorpus((GameCorpusBean) o);
					}

					public void handleCorpus(GameCorpusBean bean) {
						// currentCorpus is stored before the layout update, so later activity or
						// popup calls see this bean even when the layout is null.
						currentCorpus = bean;
						if (corpusLayout != null) {
							corpusLayout.setContentCorpus(bean);
						}
					}
				});
	}

	/**
	 * Nothing is saved when requested is empty or equal to query. With no bean but a non-empty
	 * query, the corpus is fetched first, and that result becomes both currentCorpus and the bean
	 * passed to the save.
	 */
	public void saveCorpusEdit(GameCorpusBean bean, final String requested,
			final String query) {
		if (TextUtils.isEmpty(requested) || requested.equals(query)) {
			return;
		}
		if (bean == null && !TextUtils.isEmpty(query)) {
			GameCorpusManager.getInstance().queryCorpusAsync(
					GameCorpusState.getUserKey(), new ResponseCallback() {
						@Override
						public void onResponse(Object o) {
							handleCorpus((GameCorpusBean) o);
						}

						public void handleCorpus(GameCorpusBean beans) {
							currentCorpus = beans;
							saveCorpusInternal(beans, requested, query);
						}
					});
		} else {
			saveCorpusInternal(bean, requested, query);
		}
	}

	private void saveCorpusInternal(GameCorpusBean bean, String requested,
			String query) {
		GameCorpusManager.getInstance().recordInput(bean, requested, query,
				new ResponseCallback() {
					@Override
					public void onResponse(Object o) {
						handleResult((Boolean) o);
					}

					public void handleResult(Boolean ok) {
						if (ok && GameCorpusController.isTinyVoiceState()) {
							reloadByRecordType();
						}
					}
				});
		// The 50167 stat is recorded as soon as the request is issued, without waiting for its
		// result, and only when query is empty.
		if (TextUtils.isEmpty(query)) {
			StatManager.getInstance().record(50167, GameCorpusState.getUserKey());
		}
	}

	/**
	 * Hands the bean to saveCorpusAsync. Only on success does it reload (in the tiny voice state)
	 * and add the user key to the persisted games.
	 */
	public void deleteCorpus(GameCorpusBean bean) {
		GameCorpusManager.getInstance().saveCorpusAsync(bean,
				new ResponseCallback() {
					@Override
					public void onResponse(Object o) {
						handleResult((Boolean) o);
					}

					public void handleResult(Boolean ok) {
						if (ok) {
							if (GameCorpusController.isTinyVoiceState()) {
								reloadByRecordType();
							}
							GameCorpusManager.getInstance().addPersistedGame(
									GameCorpusState.getUserKey());
						}
					}
				});
	}

	/**
	 * Empty text is ignored, and nothing happens if the service or its controller is null. With
	 * the game keyboard active and on, up to 30 characters before the cursor are joined with the
	 * text and sent to getReplacedText; onTextCommitted then runs inside the callback. Otherwise
	 * it runs right after a direct commit.
	 */
	public void commitCandidate(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (InputCoreManager.imeService != null
				&& InputCoreManager.imeService.imeController != null) {
			if (GameKeyboardManager.getInstance().isGameKeyboardActive()
					&& GameKeyboardManager.getInstance().isStateOn()) {
				final CharSequence before = InputCoreManager.imeService
						.getCurrentInputConnection().getTextBeforeCursor(30, 0);
				// A null result from getTextBeforeCursor counts as empty, so combined is then just
				// text.
				String combined = (before != null ? before : "") + text;
				GameCorpusManager.getInstance().getReplacedText(combined,
						new ResponseCallback() {
							@Override
							public void onResponse(Object o) {
								handleReplaced((String) o);
							}

							public void handleReplaced(String replaced) {
								if (TextUtils.isEmpty(replaced)) {
									InputCoreManager.imeService
											.getCurrentInputConnection()
											.commitText(text, 1);
								} else {
									// Only the before-cursor length is replaced, because text
									// itself was never committed. For example, before "ab" and
									// text "c" give "abc"; a reply of "xyz" replaces 2 characters
									// with "xyz".
									int replaceLength = before != null ? before
											.length() : 0;
									InputCoreManager.imeService.imeController
											.replaceBeforeCursor(replaceLength,
													replaced);
								}
								onTextCommitted();
							}
						});
			} else {
				InputCoreManager.imeService.imeController.commitText(text);
				onTextCommitted();
			}
		}
	}

	/**
	 * Runs only while the editor is active. Password editors skip recordEditorText, but the
	 * delayed editor action and the stat for record type 3 or 4 still happen.
	 */
	private void onTextCommitted() {
		if (GameCorpusState.isEditorActive()) {
			if (!InputCoreManager.imeService.isPasswordEditor()) {
				GameKeyboardManager.getInstance().recordEditorText();
			}
			GameKeyboardManager.getInstance().performEditorActionDelayed();
			if (GameCorpusState.getRecordType() == 3) {
				StatManager.getInstance().record(
						50160,
						GameCorpusState.getUserKey()
								+ "_"
								+ (GameCorpusController.isTinyVoiceState() ? 2
										: 3));
			} else if (GameCorpusState.getRecordType() == 4) {
				StatManager.getInstance().record(
						50161,
						GameCorpusState.getUserKey()
								+ "_"
								+ (GameCorpusController.isTinyVoiceState() ? 2
										: 3));
			}
		}
	}

	public void clearHistory() {
		GameCorpusManager.getInstance().deleteCorpusAsync(
				new ResponseCallback() {
					@Override
					public void onResponse(Object o) {
						handleResult((Boolean) o);
					}

					public void handleResult(Boolean ok) {
						if (corpusLayout != null) {
							corpusLayout.clearHistory(ok);
						}
					}
				}, GameCorpusState.getUserKey());
		// The current bean is cleared right after the delete is requested, before its callback
		// reports a result.
		GameCorpusManager.getInstance().clearCurrentBean();
	}

	/**
	 * Falls back to the saved panel height when the live one is not positive, and to 0 when
	 * neither is.
	 */
	private static int resolveHeightLimit() {
		if (InputCoreManager.panelHeight > 0) {
			return InputCoreManager.panelHeight;
		}
		if (InputCoreManager.savedPanelHeight > 0) {
			return InputCoreManager.savedPanelHeight;
		}
		return 0;
	}

	private static int resolveWidthLimit() {
		if (InputCoreManager.panelWidth > 0) {
			return InputCoreManager.panelWidth;
		}
		return 0;
	}

	public static int getHeightLimit() {
		return resolveHeightLimit();
	}

	public static int getWidthLimit() {
		return resolveWidthLimit();
	}

	/**
	 * Returns the same value as getWidthLimit.
	 */
	public static int getSecondaryWidthLimit() {
		return resolveWidthLimit();
	}

	public static int getDefaultPanelWidth() {
		return (int) PixelUtil.toPixelFromDIP(151.3);
	}

	public static int getSpacingPx() {
		return (int) PixelUtil.toPixelFromDIP(5.0F);
	}

	public static int getRowHeight() {
		return (int) PixelUtil.toPixelFromDIP(33.4);
	}

	/**
	 * Updates the in-memory state and preference 66 together, so initState reads the same value
	 * next time.
	 */
	public static void setRecordType(int type) {
		GameCorpusState.setRecordType(type);
		PrefsHolder.prefs.putInt(66, type).apply();
	}

	/**
	 * True only when the service's current state equals its tiny voice float candidate state.
	 */
	public static boolean isTinyVoiceState() {
		return InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService
				.getTinyVoiceFloatCandState();
	}

	public void release() {
		currentCorpus = null;
	}

	/**
	 * Any shown popup of type 51 is dismissed before a new GameCorpusPopup shows currentCorpus
	 * with the given text.
	 */
	public void openCorpusPanel(String text, int position) {
		if (InputCoreManager.popupContainer.getType() == 51) {
			InputCoreManager.popupContainer.dismiss();
		}
		GameCorpusPopup popup = new GameCorpusPopup(mContext);
		popup.show(currentCorpus, text);
		GameCorpusState.setModeType(1);
	}

	/**
	 * When a popup is showing, this only dismisses it. Otherwise it sets handler 51, anchors to
	 * the keymap rect, and, when the layout flag is on, passes 4 to setSoftViewVisible.
	 */
	public void togglePopup() {
		if (InputCoreManager.popupContainer.isShowing()) {
			InputCoreManager.popupContainer.dismiss();
		} else {
			InputCoreManager.popupContainer.setPopupHandler((byte) 51);
			InputCoreManager.popupContainer.setAnchorRect(InputCoreManager.imeService
					.getKeymapViewManager().getKeymapRect());
			if (InputCoreManager.isLayoutFlagOn()) {
				EditorUtil.getInstance(mContext)
						.setSoftViewVisible(4);
			}
		}
	}

	public static void flushInput() {
		if (InputCoreManager.imeService.imeController != null) {
			InputCoreManager.imeService.imeController.clearComposing();
		}
	}

	/**
	 * Removes null and empty entries in place through the iterator, which avoids
	 * ConcurrentModificationException during the loop. A null list is ignored.
	 */
	public static void removeEmptyStrings(List<String> list) {
		if (list == null) {
			return;
		}
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (TextUtils.isEmpty(iterator.next())) {
				iterator.remove();
			}
		}
	}

	public static class GameCorpusDimens {
		public static float getTitleSize() {
			return getScale() * 20.0f;
		}

		public static float getSubtitleSize() {
			return getScale() * 18.0f;
		}

		public static float getLargeSize() {
			return getScale() * 24.0f;
		}

		public static float getSmallSize() {
			return getScale() * 18.0f;
		}

		public static float getFixedValue() {
			// Returns the layout type as a float, not a scaled size.
			return InputCoreManager.layoutType;
		}

		public static int getPaddingPx() {
			return (int) (getScale() * 55.0f);
		}

		// quadratic scale curve over the base factor
		private static float getScale() {
			// For a font size of 1, ratio is about 0.2444 and the scale is about 1.2222, so the
			// title size is about 24.4. For 1.5, the scale is about 1.65.
			float ratio = InputCoreManager.getFontSize()
					* 0.24444444f;
			return InputCoreManager.getFontSize()
					* 1.4666667f - ratio * InputCoreManager.getFontSize();
		}
	}
}
