/*
 * Keeps the state behind the IME candidate bar: a mode and total count (CandidateState), a 17-slot
 * page of visible candidates, a cache of engine strings, and a map from bar positions to engine
 * indexes or to special slots. Callers first set the mode and count through the query, request,
 * refresh or show methods, then call buildIndexMap, then fillCandidateArray or loadCandidates to
 * pull one page from whichever source the mode selects. The engine object
 * InputCoreManager.inputCore is the lock for every engine read. The class also decides whether the
 * suggestion strip is visible and builds the punctuation pairs used to reorder symbols.
 */
package com.baidu;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CandidateManager implements MarkerInterface, CandidateBar.CandidateSource {


	private ImeService imeService;

	private boolean inputDisabled = false;
	
	/**
	 * The next engine index after the last explicit map entry. Bar positions at or past
	 * indexMapSize map to nextIndex + (position - indexMapSize).
	 */
	private byte nextIndex;
	private byte indexMapSize;
	/**
	 * Maps a bar position to an engine index (0 and up) or to a negative special-slot code (-20,
	 * -27, -28, -18). buildIndexMap fills it, and the map holds at most 16 entries. Example: [-20,
	 * 0, 1] with nextIndex 2 maps position 0 to the composing text, 1 to engine 0, 2 to engine 1,
	 * and 5 to 2 + (5 - 3) = 4.
	 */
	private byte[] indexMap;
	private String[] candidateUrls;
	/**
	 * The visible page, a null-terminated run of up to CANDIDATE_NUM + 1 slots. loadCandidates
	 * rewrites it in place, and resetCandidates replaces the array, so arrays handed out earlier
	 * by getCandidates keep their old contents.
	 */
	private CoreString[] candidates = new CoreString[CANDIDATE_NUM + 1];
	public CandidateManager(ImeService imeService2) {
		this.imeService = imeService2;
	}

	/**
	 * Engine strings copied by loadCached or reloadCached. MODE_CACHE pages through this array,
	 * and isHeartSymbol reads from it.
	 */
	private CoreString[] cachedCandidates;
	/**
	 * In buildIndexMap, when romMode is 2 and fixedCount is positive, it is the position limit for
	 * plain engine entries placed before the -18 slot. After each build it is overwritten with the
	 * resulting map size.
	 */
	private int fixedCount;
	/**
	 * The only state that copyStateFrom carries over. The index map, page, cache and suggestion
	 * fields stay with this instance.
	 */
	private CandidateState state = new CandidateState();
	/**
	 * Holds a copy of slot 0 from the last fill. setSelectedCandidate copies into this same
	 * object, so any reference obtained from getSelectedCandidate sees later changes.
	 */
	private CoreString selectedCandidate = new CoreString();

	private SuggestedWords suggestedWords;

	public void setSuggestedWords(SuggestedWords sws) {
		suggestedWords = sws;
		updateSuggestionFlag();
	}

	public SuggestedWords getSuggestedWords() {
		return suggestedWords;
	}

	/** The candidate bar reads its words from here: the page the candidate view filled. */
	@Override
	public SuggestedWords getSuggestions() {
		return suggestedWords;
	}

	@Override
	public boolean isEnd(int index) {
		return isSlotFree(index);
	}

	/** The bar shows candidates (instead of its cells) while there are some. */
	@Override
	public boolean isExpanded() {
		return hasCandidates();
	}

	/** The cursor panel is the bar's own; the candidates open none. */
	@Override
	public boolean isPanelOpen() {
		return false;
	}


	public void reset() {
		state.reset();
	}

	/**
	 * Sets queryIndex to -1 so hasQueryCmd turns false, and sets mode to 0, which
	 * fillCandidateArray treats as closed. The candidate list is re-initialised only while input
	 * is disabled.
	 */
	public void clearInput() {
		queryIndex = -1;
		state.reset();
		if (isInputDisabled()&& imeService.candidateView.candidateList !=null) {
			imeService.candidateView.candidateList.init();
		}
		if (selectedCandidate != null) {
			selectedCandidate.value = null;
		}
		clearOperatingBean();
		clearSuggestions();
	}
	
	/**
	 * 候选是否为空
	 */
	public boolean isCandidatesEmpty() {
		// candidates is created at declaration and by resetCandidates with 17 slots, so this
		// checks the array itself, not whether any slot is filled.
		return candidates == null || candidates.length == 0;
	}

	/** Commits the first candidate, the one a finished handwriting input takes by default. */
	public void commitDefault() {
		// Reads slot 0 of the visible page. If it is empty or unoccupied, nothing is committed.
		CoreString first = getCandidate(0);
		if (first != null && first.isOccupted()) {
			imeService.imeController.commitWord(first);
		}
	}

	/** The candidate list is being scrolled by a drag. */
	public boolean isScrolling() {
		return imeService.candidateView != null && imeService.candidateView.isCandidateScrolling();
	}

	/**
	 * 候选位置是否为空
	 */
	public boolean isSlotFree(int index) {
		// Returns true past the end of the page and for empty or unoccupied slots. A negative
		// index reaches the array access and throws.
		if (candidates == null || index >= candidates.length) {
			return true;
		}
		if (candidates[index] == null || !candidates[index].isOccupted()) {
			return true;
		}
		return false;
	}

	/**
	 * 取得候选位置
	 */
	public CoreString getCandidate(int index) {
		if (candidates == null || index >= candidates.length) {
			return null;
		}
		return candidates[index];
	}

	/**
	 * 取得所有候选位置
	 */
	public CoreString[] getCandidates() {
		return candidates;
	}

	/**
	 * 取得候选数目
	 */
	public int getCandidateCount() {
		// Returns the page capacity (17 while the array exists), not the number of filled slots.
		// getCandidateTotal returns the overall count.
		return isCandidatesEmpty() == false ? candidates.length : 0;
	}

	private static final int CANDIDATE_NUM = 16;

	/**
	 * Set by a non-default queryCandidates call and cleared to -1 by clearInput. It starts at 0,
	 * so hasQueryCmd reports true until clearInput first runs.
	 */
	private int queryIndex;

	/**
	 * 更新候选
	 * 
	 * @return 返回流出的候选数目
	 */
	public final int loadCandidates(int index, int flag) {
		// Filling a scratch buffer lets entries be dropped while the rest are compacted into
		// candidates without gaps.
		CoreString tempCandidates[] = new CoreString[CANDIDATE_NUM + 1];
		// 填充临时缓冲
		fillCandidateArray(tempCandidates, index, flag, true,
				InputCoreManager.imeService.imeController.getComposingBuffer());
		// 清空候选缓冲
		for (int i = 0; i < candidates.length; i++) {
			candidates[i] = null;
		}
		// 缓冲拷贝/可能会流出候选
		int out = 0;
		int i = 0;
		// Stops at the first null, because fill methods terminate the page with null. Entries
		// carrying flag 128 or 256 are skipped and later entries shift left. Example: [A, B(128),
		// C, null] gives candidates [A, C] and a return value of 1. The Yan handling in
		// fillCandidateArray sets flag 256 on entries it also sends to the minor view.
		for (i = 0; i < tempCandidates.length; i++) {
			if (tempCandidates[i] == null) {
				break;
			}
			if (tempCandidates[i].hasFlag((short) 128)
					|| tempCandidates[i].hasFlag((short) 256)) {
				out++;
				continue;
			} else {
				candidates[i - out] = tempCandidates[i];
			}
		}
		return out;
	}

	public final void fillCandidates(int index, int flag, boolean addExtra,
			ComposingBuffer compBuffer) {
		fillCandidateArray(candidates, index, flag, addExtra, compBuffer);
	}

	/**
	 * Fills candidatesTemp with the page that starts at bar position index, taking entries from
	 * the source that state.mode selects. It updates state.count as it finds the real end or drops
	 * entries, then tells the list the first index, feeds the minor candidate view when statistics
	 * are on, and copies slot 0 into selectedCandidate. buildIndexMap must already have run for
	 * MODE_CANDIDATES.
	 */
	public final void fillCandidateArray(CoreString candidatesTemp[], int index,
			int flag, boolean addExtra, ComposingBuffer compBuffer) {
		if (addExtra == true) {
			// Converts the first bar position to an engine index. Negative special-slot codes are
			// clamped to 0. Engine details are then prefetched into state.extraCandidates, which
			// the default branch below consumes in order.
			int aIndex = index < indexMapSize ? indexMap[index] : nextIndex
					+ (index - indexMapSize);
			aIndex = aIndex < 0 ? 0 : aIndex;
			fillPinyinDetails(candidatesTemp.length, aIndex,
					imeService.imeState.type);
		}
		final int firstIndex = index;
		int i = 0;
		List<CoreString> extraList = null;
		int len = candidatesTemp.length;
		// The two flag bits select suggestion handling (which drops the space slot and changes how
		// Yan entries are flagged) and statistics handling (which collects extraList for the minor
		// view).
		boolean isSuggest = FlagUtils.hasBit(flag, 1);
		boolean isStatistic = FlagUtils.hasBit(flag, 2);
		switch (state.mode) {
		case CandidateState.MODE_CANDIDATES: {
			int out = 0;
			int dynIndex = 0;
			if (isStatistic) {
				extraList = new ArrayList<CoreString>();
				addExtraCandidates(extraList);
			}

			CoreString tmp = new CoreString();
			// Each pass fills buffer slot i from bar position index. To drop an entry, the code
			// runs i--, index++ and out++ and continues: the same buffer slot is reused for the
			// next source entry, and the dropped count is subtracted from state.count after the
			// loop.
			for (i = 0; i < len; i++) {
				if (index < state.count) {
					int mc = index < indexMapSize ? indexMap[index] : nextIndex
							+ (index - indexMapSize);
					switch (mc) {
					case -20: // 已输入
						tmp.value = compBuffer.getComposingOrEmpty();
						tmp.index = mc;
						if (InputCoreManager.inputCore.getCtCount(tmp) > 0) {
							tmp.setFlag((short) 1);
						}
						candidatesTemp[i] = new CoreString();
						candidatesTemp[i].copy(tmp);
						break;
					case -27: // 空格
						if (!isSuggest) {
							tmp.value = " ";
							tmp.index = mc;
							candidatesTemp[i] = new CoreString();
							candidatesTemp[i].copy(tmp);
						} else {
							i--;
							index++;
							out++;
							continue;
						}
						break;
					case -28: // 云候选
						candidatesTemp[i] = new CoreString();
						candidatesTemp[i].copy(InputCoreManager.coreStringHolder);
						CloudOutputService co = CloudDataManager.getInstance()
								.getResult();
						if (co != null) {
							candidatesTemp[i].value = co.word;
							candidatesTemp[i].index = -28;
							if (InputCoreManager.coreStringHolder == null) {
								InputCoreManager.coreStringHolder = new CoreString();
							}
							InputCoreManager.coreStringHolder.value = candidatesTemp[i].value;
							InputCoreManager.coreStringHolder.index = candidatesTemp[i].index;

							if (co.type == 6 && co.word != null) {
								CandidateStore.getInstance().setInput(
										candidatesTemp[i]);
							}
						}
						break;
					case -18:
						if (!InputCoreManager.flagBoolArray[9]) {
							candidatesTemp[i] = new CoreString();
							candidatesTemp[i].copy(InputCoreManager.coreStringHolder);
						}
						break;
					default:
						// Engine entries arrive only through extraCandidates, in the order
						// fillPinyinDetails read them, so dynIndex advances once per engine slot
						// whatever mc is. After the list runs out, tmp becomes a fresh CoreString.
						if (dynIndex < state.extraCandidates.size()) {
							tmp.copy(state.extraCandidates.get(dynIndex));
							dynIndex++;
						} else {
							tmp = new CoreString();
						}
						if (tmp.isAvailable()) {
							tmp.index = mc;
							if (tmp.isCsFastInput()) {
								if (InputCoreManager.fastInputHelper != null) {
									InputCoreManager.fastInputHelper.applyTip(tmp);
								}
							}

							// Emoji entries are kept only when the emoji index resolves them or an
							// installed emoji package matches them. Otherwise they are dropped
							// with the skip pattern.
							if (tmp.isCsEmoji() || tmp.isCsEmojiLX()) {
								boolean isEmoji = false;
								if (EmojiIndexManager.getInstance() != null) {
									isEmoji = EmojiIndexManager.getInstance()
											.resolveString(tmp, false);
								}
								if (!isEmoji && InputCoreManager.emojiPkgManager != null) {
									if (InputCoreManager.emojiPkgManager.matches(tmp)
											&& InputCoreManager.emojiPkgManager.isInstalled(tmp.value)) {
										isEmoji = true;
									}
								}
								if (!isEmoji) {
									i--;
									index++;
									out++;
									continue;
								}
							} else if (tmp.isYan() || tmp.isYanLX()) {
								boolean res = CandidateStore.getInstance()
										.fillValue(tmp, isSuggest);
								if (!res) {
									i--;
									index++;
									out++;
									continue;
								} else {
									// When not suggesting and statistics are on, a weight-3 clone
									// goes to the minor view and the main entry swaps flag 128 for
									// 256. The wheel skin makes the same swap without a clone.
									// Either flag makes loadCandidates leave the entry out of the
									// main page.
									if (!isSuggest) {
										if (isStatistic) {
											CoreString clone = new CoreString();
											clone.copy(tmp);
											clone.mWeight = 3;
											extraList.add(clone);
											tmp.removeFlag((short) 128);
											tmp.setFlag((short) 256);
										} else if (SkinManager.getInstance().isWheelSkin()) {
											tmp.removeFlag((short) 128);
											tmp.setFlag((short) 256);
										}
									}
								}
							} else if (compBuffer.getMode() != 6
									&& !tmp.isLX() && tmp.isAvailable()
									&& tmp.isContact()) {
								tmp.setFlag((short) 1);
							}
							candidatesTemp[i] = new CoreString();
							candidatesTemp[i].copy(tmp);
						} else {
							// An unavailable engine entry is the real end of the list, so the
							// total shrinks to this position and the page ends here.
							state.count = index;
							candidatesTemp[i] = null;
						}
						break;
					}
					index++;
				} else {
					candidatesTemp[i] = null;
				}
			}
			// Dropped entries no longer count toward the total, which keeps paging in line with
			// what is actually shown.
			state.count -= out;
			break;
		}
		case CandidateState.MODE_CACHE: {
			if (isStatistic) {
				extraList = new ArrayList<CoreString>();
				addExtraCandidates(extraList);
			}

			// The total restarts from the cache length on every fill. showCachedCandidates' count
			// does not carry over.
			state.count = cachedCandidates == null ? 0 : cachedCandidates.length;
			int out = 0;

			for (i = 0; i < len; i++) {
				int mc;
				// Heart entries are stepped over before the slot is filled. Unlike dropped emoji
				// or Yan entries, they are not added to out, so the total still includes them.
				while (isHeartSymbol(index)) {
					index++;
				}
				if (index < state.count) {
					mc = index;
					// A null cached slot marks the end of the list. loadCached trims the slots
					// left over when it filters emoji paths.
					if (cachedCandidates[mc] != null) { // 待取
						candidatesTemp[i] = new CoreString();
						candidatesTemp[i].copy(cachedCandidates[mc]);
						candidatesTemp[i].index = mc;

						if (candidatesTemp[i].isContact()) {
							candidatesTemp[i].setFlag((short) 1);
						}

						if (candidatesTemp[i].isCsFastInput()) {
							if (InputCoreManager.fastInputHelper != null) {
								InputCoreManager.fastInputHelper
										.applyTip(candidatesTemp[i]);
							}
						}

						if (candidatesTemp[i].isYan()
								|| candidatesTemp[i].isYanLX()) {
							boolean res = CandidateStore.getInstance()
									.fillValue(candidatesTemp[i], isSuggest);
							if (!res) {
								i--;
								index++;
								out++;
								continue;
							} else {
								if (!isSuggest) {
									if (isStatistic) {
										CoreString clone = new CoreString();
										clone.copy(candidatesTemp[i]);
										clone.mWeight = 3;
										extraList.add(clone);
										candidatesTemp[i]
												.removeFlag((short) 128);
										candidatesTemp[i]
												.setFlag((short) 256);
									} else if (SkinManager.getInstance().isWheelSkin()) {
										candidatesTemp[i]
												.removeFlag((short) 128);
										candidatesTemp[i]
												.setFlag((short) 256);
									}
								}
							}
						} else if (candidatesTemp[i].isCsEmoji()
								|| candidatesTemp[i].isCsEmojiLX()) {
							boolean isEmoji = false;
							if (EmojiIndexManager.getInstance() != null) {
								isEmoji = EmojiIndexManager.getInstance()
										.resolveString(candidatesTemp[i],
												false);
							}
							if (!isEmoji && InputCoreManager.emojiPkgManager != null) {
								if (InputCoreManager.emojiPkgManager
										.matches(candidatesTemp[i])
										&& InputCoreManager.emojiPkgManager
												.isInstalled(candidatesTemp[i].value)) {
									isEmoji = true;
								}
							}
							if (!isEmoji) {
								i--;
								index++;
								out++;
								continue;
							}
						}
						// A kept entry advances the source position and continues, skipping the
						// index++ shared by the other branches.
						index++;
						continue;
					} else {
						state.count = index;
						candidatesTemp[i] = null;
					}
				} else {
					candidatesTemp[i] = null;
				}
			}
			state.count -= out;
			break;
		}
		case CandidateState.MODE_STATIC_LIST: {
			String[] array = InputCoreManager.staticCandidateList;
			// The total comes from the static array length, which replaces the 9 set by
			// showStaticList.
			state.count = array.length;
			for (i = 0; i < len; i++) {
				if (index < state.count) {
					candidatesTemp[i] = new CoreString();
					candidatesTemp[i].value = array[index];
					candidatesTemp[i].index = index;
					index++;
				} else {
					candidatesTemp[i] = null;
				}
			}
			break;
		}
		case CandidateState.MODE_URL:
		case CandidateState.MODE_URL_ALT: {
			// The URL list is read from resources once and reused. Every URL candidate gets index
			// -19, whichever mode of the two was chosen.
			if (candidateUrls == null) {
				candidateUrls = imeService.getResources().getStringArray(R.array.CANDURL);
			}
			state.count = candidateUrls.length;
			for (i = 0; i < len; i++) {
				if (index < state.count) {
					candidatesTemp[i] = new CoreString();
					candidatesTemp[i].value = candidateUrls[index];
					candidatesTemp[i].index = -19;
					index++;
				} else {
					candidatesTemp[i] = null;
				}
			}
			break;

		}
		case CandidateState.MODE_EMOJI_STRING: {
			if (EmojiIndexManager.getInstance() != null) {
				EmojiIndexManager.getInstance()
						.fillEmojiStrings(candidatesTemp, index);
			}
			break;
		}
		case CandidateState.MODE_SYMBOL_LIST: {
			InputCoreManager.symbolListProvider.fill(candidatesTemp, index);

			break;
		}
		case CandidateState.MODE_HINT: {
			// Hint mode shows exactly one candidate, the composing text after applyCase, and slot
			// 1 is set to null to end the page. state.count stays at the 1 set by showHint.
			compBuffer.applyCase();
			candidatesTemp[0] = new CoreString();
			candidatesTemp[0].value = compBuffer.getTextString();
			candidatesTemp[0].index = -15;
			candidatesTemp[1] = null;
			break;
		}
		// Reached for mode 0, which reset sets, and for any mode not listed. The whole buffer is
		// cleared.
		default: {
			// 关闭
			state.count = 0;
			for (i = 0; i < len; i++) {
				candidatesTemp[i] = null;
			}
			break;
		}
		// 手写
		case CandidateState.MODE_WRITE: {
			state.count = 0;
			if (InputCoreManager.candidateProvider != null) {
				state.count = InputCoreManager.candidateProvider
						.fill(
								(byte) 2,
								candidatesTemp, index);
			}
			break;
		}
		case CandidateState.MODE_VOICE: {
			state.count = 0;
			if (InputCoreManager.candidateProvider != null) {
				state.count = InputCoreManager.candidateProvider
						.fill(
								(byte) 1,
								candidatesTemp, index);
			}
			break;
		}
		case CandidateState.MODE_HW_CAND: {
			state.count = 0;
			if (InputCoreManager.candidateProvider != null) {
				state.count = InputCoreManager.candidateProvider
						.fill((byte) 3,
								candidatesTemp, index);
			}
			break;
		}
		case CandidateState.MODE_EMOJI: {
			state.count = 0;
			if (InputCoreManager.emojiPkgManager != null) {
				state.count = InputCoreManager.emojiPkgManager.fillCandidates(
						candidatesTemp, index, InputCoreManager.emojiCategory,
						InputCoreManager.emojiPage);
			}
			break;
		}
		}

		// firstIndex is the bar position the caller asked for, taken before any skipped entries
		// moved index forward.
		if (imeService.candidateView.candidateList != null) {
			imeService.candidateView.candidateList.setFirstIndex(firstIndex);
		}

		// extraList holds, in order, the cloud and emoji extras from addExtraCandidates, then Yan
		// clones from this page. The store gets the list even when it is empty, while the
		// statistics counter goes up only when it has entries.
		if (isStatistic) {
			CandidateStore.getInstance().updateSelection(extraList);
			if ((imeService.candidateView.candidateList != null)
					&& (imeService.candidateView.candidateList.minorCandidateView != null)) {
				imeService.candidateView.candidateList.minorCandidateView.setCandidates(extraList);

				if (!CollectionUtils.isEmpty(extraList)) {
					StatisticsManager.getInstance().addCount(298);
				}

			}

		}
		
		selectedCandidate.copy(candidatesTemp[0]);
	}

	/**
	 * Collects extras for the minor candidate view. There are two cloud paths, one when flag 9 is
	 * off and romMode is 2, one when flag 9 is on and the last submitted words match. Each adds a
	 * weight-1 clone of the shared cloud holder only if the result asks to be inserted into the
	 * minor candidates. An emoji candidate, if one exists, always goes last.
	 */
	private void addExtraCandidates(List<CoreString> sink) {
		if ((InputCoreManager.romMode == 2)
				&& !InputCoreManager.flagBoolArray[9]) {
			CloudOutputService co = CloudDataManager.getInstance()
					.getResult();
			if (co != null && co.isNeedInsert2MinorCand()) {
				CoreString clone = new CoreString();
				clone.copy(InputCoreManager.coreStringHolder);
				clone.mWeight = 1;
				sink.add(clone);
			}
		}
		// Here the clone takes the cloud word and index -28, and the shared holder is updated to
		// match, as in the -28 slot of the main list. A type-6 result goes to
		// CandidateStore.setInput instead of the list.
		if (InputCoreManager.flagBoolArray[9]
				&& CloudDataManager.getInstance().matchAssociateCoreString(
						CloudDataManager.lastSubmitWords)) {
			CloudOutputService co = CloudDataManager.getInstance()
					.getResult();
			if (co != null && co.isNeedInsert2MinorCand()) {
				CoreString clone = new CoreString();
				clone.copy(InputCoreManager.coreStringHolder);
				clone.mWeight = 1;
				if (co != null) {
					clone.value = co.word;
					clone.index = -28;
					if (InputCoreManager.coreStringHolder == null) {
						InputCoreManager.coreStringHolder = new CoreString();
					}
					InputCoreManager.coreStringHolder.value = clone.value;
					InputCoreManager.coreStringHolder.index = clone.index;
					if (co.type == 6 && co.word != null) {
						CandidateStore.getInstance().setInput(clone);
					} else {
						sink.add(clone);
					}
				} else {
					if (clone.isAvailable()) {
						sink.add(clone);
					}
				}
			}
		}
		CoreString emojiCand = EmojiCandidateBuilder.getCandidate();
		if (emojiCand != null) {
			sink.add(emojiCand);
		}
	}

	/**
	 * Splits the engine's correction string on ")". Each piece becomes a span whose text is the
	 * part before "(". Only the first piece keeps the part after "(" as extra. Example:
	 * "ab(cd)ef(gh)" gives {ab, cd} and {ef, null, -1, -1}. A piece ending in "(" gets no extra. A
	 * string with no ")" gives null.
	 */
	private final TextSpanInfo[] parseChCorEntries(String s) {
		TextSpanInfo[] res = null;
		if (s != null && s.length() > 0 && s.contains(")")) {
			String[] ccorArray = s.split("\\)");
			if (ccorArray != null && ccorArray.length > 0) {
				res = new TextSpanInfo[ccorArray.length];
				for (int i = 0; i < ccorArray.length; i++) {
					res[i] = new TextSpanInfo();
					String origin = ccorArray[i];
					int index = origin.indexOf("(");
					if (index < 0 || index >= origin.length()) {
						res[i].text = origin;
						res[i].extra = null;
						res[i].start = -1;
						res[i].end = -1;
					} else {
						res[i].text = origin.substring(0, index);
						if (index != origin.length() - 1) {
							// 仅第一段保留括号内的内容
							if (i < 1) {
								String temp = origin.substring(index + 1);
								if (temp.length() > 0) {
									res[i].extra = temp.substring(0,
											temp.length() - 0);
								} else {
									res[i].extra = null;
								}
							} else {
								res[i].extra = null;
								res[i].start = -1;
								res[i].end = -1;
							}
						} else {
							res[i].extra = null;
							res[i].start = -1;
							res[i].end = -1;
						}
					}
				}
			}
		}
		return res;
	}

	private boolean suggestionShown;
	
	/**
	 * 判断候选词是否为心型字符
	 */
	public final boolean isHeartSymbol(int index) {
		// Looks at cachedCandidates, not the visible page, and matches only a single U+2665
		// character while the input type is 2 or 3.
		String candidate = getCandidateText(index);
		if (candidate != null && InputCoreManager.inputTypeHolder != null) {
			switch (InputCoreManager.inputTypeHolder.getInputType()) {
			case 2:
			case 3:
					if (candidate.length() == 1
							&& candidate
									.charAt(0) == '\u2665') {
						return true;
					}
				break;
			}
		}
		return false;
	}

	/**
	 * 判断联想是否为数字串
	 */
	public final boolean isNumericInput(int index) {
		// Only positions at or below 0 are checked. As a side effect, the engine's total is stored
		// in state.count. One entry counts as numeric when all its characters are '0' to '9' (an
		// empty or null value also passes), zero entries count as numeric, and any other count
		// does not. Example: "123" gives true, "12a" gives false.
		if (index <= 0) {
			state.count = InputCoreManager.inputCore.PlCount(0);
			switch (state.count) {
			case 1: // 一个候选
				CoreString temp = new CoreString();
				InputCoreManager.inputCore.getStr(temp, 0);
				boolean res = true;
				if (temp.value != null && temp.value.length() > 0) {
					for (int i = 0; i < temp.value.length(); i++) {
						char ch = temp.value.charAt(i);
						if (ch < '0' || ch > '9') {
							res = false;
						}
					}
				}
				return res;
			case 0: // 空字串
				return true;
			}
		}
		return false;
	}

	/**
	 * 取得候选总数
	 */
	public int getCandidateTotal() {
		return state.count;
	}

	/**
	 * 是否有候选
	 */
	public boolean hasCandidates() {
		return state.count > 0 || (suggestedWords!=null && suggestedWords.size()>0);
	}

	/**
	 * 增加候选计数
	 */
	public void increaseCount() {
		state.count++;
	}

	/**
	 * 通知张开时候选情况
	 */
	public void notifyFirstShown() {
		if (InputCoreManager.flagBoolArray[4]
				&& state.count > 0) {
			if (imeService.candidateView != null) {
				imeService.candidateView.refreshCandidates(false);
			}
		}
	}

	/**
	 * 填充候选词详情
	 */
	public void fillPinyinInfo(int index, byte inputType) {
		fillPinyinDetails(candidates.length, index, inputType);
	}
	
	/**
	 * 填充候选词详情/临时候选缓冲拷贝
	 */
	public void fillPinyinDetails(int arrayLen, int part, byte inputType) {
		// Rebuilds extraCandidates with exactly arrayLen entries. Engine strings are read starting
		// at engine index part, one after another, only while both the slot number and the engine
		// index are below state.count. The remaining entries stay fresh CoreString objects. The
		// engine lock is taken once per entry.
		state.extraCandidates.clear();
		int aIndex = part;
		for (int index = 0; index < arrayLen; index++) {
			CoreString temp = new CoreString();
			state.extraCandidates.add(temp);
			if (index < state.count) {
				if (aIndex < state.count) {
					if (InputCoreManager.inputCore != null) {
						synchronized (InputCoreManager.inputCore) {
							InputCoreManager.inputCore.getStr(temp, aIndex);
							temp.index = aIndex;
							String ccor = InputCoreManager.inputCore.PlKpFindChCor(temp.index);

							if (ccor != null) {
								temp.chcor = parseChCorEntries(ccor);
							} else {
								// Without correction data, the pinyin is looked up only for a
								// single-character entry on the first page (part 0) under input
								// type 34.
								if (inputType == 34
										&& part == 0
										&& temp.value != null
										&& temp.value.length() == 1) {
									char ch = temp.value.charAt(0);
									String pinyin = InputCoreManager.inputCore.PlGetHWPinyin(ch, 0);
									temp.setPinyin(pinyin);
								}
							}
							aIndex++;
						}
					}
				}
			}
		}
	}



	/**
	 * 建立候选位置到内核索引的映射
	 */
	public final void buildIndexMap(boolean lessCloud, ComposingBuffer compBuffer) {
		// Rebuilds the map in this order: the composing-text slot (-20) when the cursor is at the
		// end of non-empty composing text, the operating slot (-27), the cloud slot (-28), plain
		// engine indexes up to dynLimit, the -18 slot, then one more engine index. The -20 and -28
		// slots each add 1 to state.count.
		if (indexMap == null) {
			indexMap = new byte[16];
		}
		indexMapSize = 0;
		// 仅结束时输入
		if (compBuffer.isAtEndOffset(0) && compBuffer.hasComposing()) {
			indexMap[indexMapSize] = -20;
			indexMapSize++;
			state.count++;
		}
		// 运营入口
		if (OperatingBeanParser.hasCurrent()) {
			indexMap[indexMapSize] = -27;
			indexMapSize++;
		}
		// 轮盘模式下过滤联想
		boolean isWheelSkin = SkinManager.getInstance().isWheelSkin();
		// When a cloud result exists, the wheel-skin case is kept only if that result asks for
		// minor-view insertion. The cloud slot is left out of the main list in that case.
		CloudOutputService co = CloudDataManager.getInstance().getResult();
		if (co != null) {
			if (isWheelSkin
					&& co.isNeedInsert2MinorCand()) {
				isWheelSkin = true;
			} else {
				isWheelSkin = false;
			}
		}
		if (InputCoreManager.flagBoolArray[9]
					&& (lessCloud || co != null && co.type != 2)
					&& CloudDataManager.getInstance().matchAssociateCoreString(CloudDataManager.lastSubmitWords)
					&& !isWheelSkin)
		{
			indexMap[indexMapSize] = -28;
			indexMapSize++;
			state.count++;
			if (ExpressionPanel.isShowing()) {
				ExpressionPanel.hide();
				ExpressionPanel.restoreOnShow = false;
				imeService.candidateView.candidateList.setExpanded(false, false);
			}
		}
		// By default one plain engine entry follows the prefix slots. With romMode 2, a cloud
		// condition and a previous fixedCount, that earlier size is used instead. Example:
		// fixedCount 3 with prefix [-20] gives [-20, 0, 1], then -18 and 2, so nextIndex ends at
		// 3.
		int dynLimit = indexMapSize + 1;
		if (InputCoreManager.romMode == 2 && fixedCount > 0
				&& (lessCloud || (co != null && co.type != 2))) {
			dynLimit = fixedCount;
		}
		nextIndex = 0;
		while (indexMapSize < dynLimit) {
			indexMap[indexMapSize] = nextIndex;
			nextIndex++;
			indexMapSize++;
		}
		fixedCount = indexMapSize;

		if (!isWheelSkin
				&& InputCoreManager.romMode == 2
				&& (lessCloud || co != null && co.type != 2)) {

			if (nextIndex > 0) {
				CoreString checker = new CoreString();
				synchronized (InputCoreManager.inputCore) {
					InputCoreManager.inputCore.getStr(checker, nextIndex);
				}
			}

			if (!InputCoreManager.flagBoolArray[9]) {
				indexMap[indexMapSize] = -18;
				indexMapSize++;
			}
		}
		// One engine index always ends the map, so positions past it continue from nextIndex in
		// steps of one.
		indexMap[indexMapSize] = nextIndex;
		nextIndex++;
		indexMapSize++;
	}


	/**
	 * Takes the candidates the engine recognised from the hand-written strokes handed to it: they
	 * are the engine's candidate list, as for typed input. isFinal tells that the writing has
	 * ended; flags are the hand-writing state flags the strokes were recognised with.
	 */
	public final void submitHandwriting(boolean isFinal, int flags) {
		synchronized (InputCoreManager.inputCore) {
			resetCount();
		}
		buildIndexMap(false, imeService.imeController.getComposingBuffer());
		if (imeService.candidateView != null) {
			imeService.candidateView.refreshCandidates(true);
		}
	}

	/**
	 * Type 0 selects the symbol list and type 3 the handwriting candidates. Any other type selects
	 * symbol category 1 for type 1, 2 for type 2, and type - 1 otherwise (type 5 gives 4). The
	 * composing buffer switches to mode 6, the engine count is reloaded, and the mode returns to
	 * MODE_CANDIDATES. The index map is rebuilt for every type.
	 */
	public final void requestCandidates(int type, ComposingBuffer compBuffer) {
		switch (type) {
		case 0: {
			state.count = InputCoreManager.symbolListProvider.getCount();
			state.mode = CandidateState.MODE_SYMBOL_LIST;
			break;
		}
		case 3: {
			state.mode = CandidateState.MODE_HW_CAND;
			state.count = 0;
			if (InputCoreManager.candidateProvider != null) {
				state.count = InputCoreManager.candidateProvider
						.getCount((byte) 3);
			}
			break;
		}

		default: {
			int symbol;
			synchronized (InputCoreManager.inputCore) {
				symbol = 1;
			}
			synchronized (InputCoreManager.inputCore) {
				switch (type) {
				case 1:
					break;
				case 2:
					symbol = 2;
					break;
				default:
					symbol = type - 1;
					break;
				}
				compBuffer.setMode((byte) 6);
				compBuffer.getCandidateAtPos(symbol);
				if (reorderPending) {
					reorderSymbols();
				}
				resetCount();
			}
			break;
		}
		}
		buildIndexMap(false, compBuffer);
	}

	private int symbolType;
	private int symbolOption;
	private boolean reorderPending;

	/**
	 * Asks the engine to reorder symbols only when the current symbol layout's type equals the
	 * configured symbolType, that type is nonzero, and a key map existed for it (types 1 and 2
	 * only) to build pairs from.
	 */
	private void reorderSymbols() {
		int reorderType = 0;
		int len = 0;
		InputController ic = InputCoreManager.imeService.imeController;
		if (ic != null) {
			if (InputCoreManager.imeService.imeController.getSymbolLayout() != null) {
				reorderType = InputCoreManager.imeService.imeController.getSymbolLayout()
						.getSymbolType();
			}
		}

		KeyMapSkin map = null;

		if (symbolType == 1) {
			map = ExtraKeyMap.getKeyMap(30);
		} else if (symbolType == 2) {
			map = ExtraKeyMap.getKeyMap(31);
		}

		char pairs[][] = null;

		if (map != null) {
			PunctuationPairBuilder builder = new PunctuationPairBuilder(
					map.keys).buildPairs();
			pairs = builder.getPairs();
			len = builder.getLength();
		}

		if (reorderType == symbolType && symbolType != 0) {
			if (pairs != null) {
				InputCoreManager.inputCore
						.PlSymImportReorder(symbolType, symbolOption,
								pairs, len);
			}
		}
	}
	
	/**
	 * Builds rows of four chars, null-padded, from the punctuation keys of a key map. A bracket in
	 * the paired map gives [open, close]. A '(' not in the map gives [(, )] and [(]. U+2026 gives
	 * [U+2026, U+2026], ['.', '.', '.'] and [U+2026]. Any other punctuation gives [ch]. len counts
	 * the rows written.
	 */
	class PunctuationPairBuilder {
		private CandidateItem[] sourceChars;
		private char pairs[][];
		private int len;

		public PunctuationPairBuilder(CandidateItem[] keys) {
			sourceChars = keys;
		}

		public int getLength() {
			return len;
		}

		public char[][] getPairs() {
			return pairs;
		}

		public PunctuationPairBuilder buildPairs() {
			len = 0;
			pairs = null;
			if (sourceChars == null) {
				return this;
			}

			ArrayMap<Character, Character> datas = new PunctuationHandler()
					.getPairedBrackets();

			// Three rows are reserved per key because one key can produce up to three rows (the
			// U+2026 case).
			int[] dims = { sourceChars.length * 3, 4 };
			pairs = (char[][]) Array.newInstance(char.class, dims);

			for (int i = 0; i < sourceChars.length; i++) {
				if (sourceChars[i] == null) {
					continue;
				}
				// 高位为0x0F时不是符号
				if ((sourceChars[i].code & 0xFF0000) == 0xF0000) {
					continue;
				}
				// The character is the low 16 bits of the key code. Keys that are not punctuation
				// produce no row.
				char ch = (char) (sourceChars[i].code & 0xFFFF);
				if (InputController.isPunctuationChar(ch, false) == false) {
					continue;
				}
				boolean isPair = false;

				Iterator<Map.Entry<Character, Character>> iterator = datas
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Character, Character> entry = iterator.next();
					if (ch == entry.getKey()) {
						pairs[len][0] = ch;
						pairs[len][1] = entry.getValue();
						isPair = true;
						break;
					}
				}
				if (isPair == false) {
					if ('(' == ch) {
						pairs[len][0] = ch;
						pairs[len][1] = ')';
						pairs[len][2] = '\0';
						pairs[len][3] = '\0';
						len++;
						pairs[len][0] = ch;
						pairs[len][1] = '\0';
					} else if ('\u2026' == ch) {
						pairs[len][0] = ch;
						pairs[len][1] = ch;
						pairs[len][2] = '\0';
						pairs[len][3] = '\0';
						len++;
						pairs[len][0] = '.';
						pairs[len][1] = '.';
						pairs[len][2] = '.';
						pairs[len][3] = '\0';
						len++;
						pairs[len][0] = ch;
						pairs[len][1] = '\0';
					} else {
						pairs[len][0] = ch;
						pairs[len][1] = '\0';
					}
				}
				pairs[len][2] = '\0';
				pairs[len][3] = '\0';
				len++;
			}

			datas.clear();

			return this;
		}
	}

	public void setSymbolOptions(int symbolType2, int symbolOption2) {
		symbolType = symbolType2;
		symbolOption = symbolOption2;
	}

	public void setReorderPending(boolean pending) {
		reorderPending = pending;
	}
	public boolean isReorderPending() {
		return reorderPending;
	}

	/**
	 * 检索候补词
	 */
	public final void queryCandidates(int query, boolean defaultOnly) {
		// defaultOnly reissues command 42 at 0 and leaves queryIndex unchanged. Otherwise command
		// 41 runs at the given index, which is recorded in queryIndex, and the expression panel is
		// flagged. Either way the total is reloaded from the engine under its lock.
		if (defaultOnly) {
			synchronized (InputCoreManager.inputCore) {
				InputCoreManager.inputCore.PlQueryCmd(0, 42);
				state.count = InputCoreManager.inputCore.PlCount(0);
			}
		} else {
			queryIndex=query;
			synchronized (InputCoreManager.inputCore) {
				ExpressionPanel.queryRequested = true;
				InputCoreManager.inputCore.PlQueryCmd(query, 41);
				state.count = InputCoreManager.inputCore.PlCount(0);
			}
		}
	}

	/**
	 * Reads the candidates the engine computed for the composing text into this manager, from
	 * engine index start on. The input task thread calls it on its own copy, so nothing here
	 * touches the views; mode is the composing mode the candidates were built for.
	 */
	public final void updateCandidates(int start, byte mode) {
		// Without candidates the mode is not changed, so it keeps whatever it was before.
		state.count = 0;
		queryCandidates(start, false);
		addCloudSlots();
		if (state.count > 0) {
			state.mode = CandidateState.MODE_CANDIDATES;
		}
	}

	/**
	 * 刷新候选
	 */
	public final void refreshCandidates(boolean query, int query2, boolean flag) {
		// When query is false, only the cloud slots are counted. If the result is empty and flag
		// is false, the whole input state is reset. Otherwise the list enters candidate mode, the
		// composing text is redrawn, and an open popup is closed when tempState is 1.
		state.count = 0;
		if (query) {
			queryCandidates(query2, flag);
		}
		addCloudSlots();
		CandidateStore.getInstance().reset();
		if (state.count <= 0 && !flag) {
			imeService.imeController.resetInputState();
		} else {
			state.mode = CandidateState.MODE_CANDIDATES;
			imeService.imeController.refreshComposing();
			if (imeService.imeState.tempState == 1
					&& imeService.candidatePopupView.isShowing()) {
				imeService.candidatePopupView.dismiss();
			}
		}
	}

	/**
	 * 检索候补词
	 */
	public final boolean hasQueriedCandidates() {
		state.count = 0;
		synchronized (InputCoreManager.inputCore) {
			InputCoreManager.inputCore.PlQueryCmd(0, 41);
			state.count = InputCoreManager.inputCore.PlCount(0);
		}
		if (state.count > 0) {
			state.mode = CandidateState.MODE_CANDIDATES;
			imeService.imeController.refreshComposing();
			return true;
		}
		return false;
	}
	
	/**
	 * Adds one to the total for a current operating entry and one for an available cloud result.
	 * This matches the extra slots buildIndexMap can place ahead of the engine entries.
	 */
	public void addCloudSlots() {
		if (OperatingBeanParser.hasCurrent()) {
			state.count++;
		}
		if (CloudDataManager.getInstance().getResult() != null) {
			state.count++;
		}
	}
	
	/** Whether the candidate area reaches above its main row: the whole height exceeds the main one. */
	public boolean hasOvertop() {
		return InputCoreManager.wholeCandHeight > InputCoreManager.mainCandHeight;
	}

	public boolean hasQueryCmd(){
		return queryIndex>=0;
	}


	/**
	 * Neither reset method takes the engine lock. submitHandwriting and requestCandidates call
	 * resetCount inside a synchronized block on InputCoreManager.inputCore. resetCountWithCloud
	 * leaves the mode unchanged, while resetCount switches it to MODE_CANDIDATES.
	 */
	public void resetCountWithCloud() {
		state.count = InputCoreManager.inputCore.PlCount(0);
		addCloudSlots();
	}
	
	public void resetCount() {
		state.count = InputCoreManager.inputCore.PlCount(0);
		state.mode = CandidateState.MODE_CANDIDATES;
	}

	public void setCount(int count){
		state.count=count;
	}
	/**
	 * Reissues the default query (the -2 is ignored because defaultOnly is true) only when a
	 * non-default query ran since the last clearInput.
	 */
	public void refreshAfterQuery(){
		if(hasQueryCmd()){
			queryCandidates(-2, true);
			addCloudSlots();
			state.mode = CandidateState.MODE_CANDIDATES;
		}
	}
	
	/**
	 * These set a count of 1 so hasCandidates is true until the next fill. The URL and static-list
	 * fills replace it with the real length.
	 */
	public void showCandUrls() {
		state.count = 1;
		state.mode = CandidateState.MODE_URL;
	}

	public void showCandUrlsAlt() {
		state.count = 1;
		state.mode = CandidateState.MODE_URL_ALT;
	}

	public void showHint() {
		state.count = 1;
		state.mode = CandidateState.MODE_HINT;
	}

	public void showCachedCandidates() {
		state.count = cachedCandidates != null ? cachedCandidates.length : 0;
		state.mode = CandidateState.MODE_CACHE;
	}

	public void showStaticList() {
		state.count = 9;
		state.mode = CandidateState.MODE_STATIC_LIST;
	}
	
	public void clearCount() {
		state.count = 0;
	}

	public byte getMode() {
		return state.mode;
	}

	/** The bar shows engine candidates (not suggestions or a hint). */
	public boolean isCandidateMode() {
		return state.mode == CandidateState.MODE_CANDIDATES;
	}
	
	public void clearOperatingBean() {
		OperatingBeanParser.setCurrent(null);
	}

	/**
	 * Network preparation runs whenever a bean matches the word, but the bean becomes current only
	 * while operatingCount is positive. candidate must be non-null.
	 */
	public void handleOperatingWord(CoreString candidate) {
		OperatingBean bean = OperatingBeanStore.getInstance().findByWord(candidate.value);
		if (bean != null) {
			NetworkHelper.prepare(imeService);
			if (InputCoreManager.operatingCount > 0) {
				OperatingBeanParser.setCurrent(bean);
			}
		}
	}

	public boolean isOperating() {
		return OperatingBeanParser.hasCurrent();
	}
	
	public String getCandidateText(int index) {
		CoreString candidate = getCachedCandidate(index);
		return candidate != null ? candidate.value : null;
	}

	public CoreString getCachedCandidate(int index) {
		// Reading the field once into a local keeps the bounds check and the access on the same
		// array, even if the cache is replaced in between.
		CoreString[] temp = cachedCandidates;
		if (temp != null && index >= 0 && temp.length > index) {
			return temp[index];
		}
		return null;
	}

	public void clearCached() {
		cachedCandidates = null;
	}

	public boolean isCachedEmpty() {
		return cachedCandidates == null;
	}

	/**
	 * Copies the engine's current list into the cache. When textOnly is false, at most 15 entries
	 * are kept and any entry whose value is an emoji path is dropped. An empty engine list clears
	 * the cache, and also signals onCachedEmpty when textOnly is true.
	 */
	public void loadCached(boolean textOnly, int inputType) {
		if (InputCoreManager.inputCore == null) {
			return;
		}
		synchronized (InputCoreManager.inputCore) {
			byte input[] = new byte[1];
			int query = 0;
			InputCoreManager.inputCore.findBytes(input, 0, 9);
			int count = InputCoreManager.inputCore.PlCount(0);
			// On the wheel skin the emoji builder is cleared and a delayed send is scheduled when
			// bit 0 of inputType matches textOnly.
			boolean forceShow = (inputType & 1) != 0;
			if ((forceShow && textOnly || !forceShow && !textOnly)
					&& SkinManager.getInstance().isWheelSkin()) {
				if (EmojiCandidateBuilder.clearIfDisabled()) {
					EmojiCandidateBuilder.sendDelayed(1);
				}
			}
			if (count > 0) {
				if (!textOnly) {
					count = Math.min(count, 15);
				}
				cachedCandidates = new CoreString[count];
				int clipCount = 0;
				// A filtered entry does not advance clipCount, so the next read overwrites its
				// slot. Example: count 5 with entries 1 and 3 filtered leaves clipCount 3, and
				// copyOf shrinks the array to 3.
				for (query = 0; query < count; query++) {
					cachedCandidates[clipCount] = new CoreString();
					InputCoreManager.inputCore.getStr(cachedCandidates[clipCount], query);
					if (!textOnly && EmojiIndexManager.getInstance() != null
							&& EmojiIndexManager.getInstance().indexOfPath(
							cachedCandidates[clipCount].value) > -1) {
						//过滤表情
					} else {
						clipCount++;
					}
				}
				if (clipCount < count) {
					cachedCandidates = Arrays.copyOf(cachedCandidates, clipCount);
				}
			} else {
				if (textOnly) {
					InputCoreManager.onCachedEmpty();
				}
				clearCached();
			}
		}
	}

	/**
	 * 重新载入缓存
	 */
	public void reloadCached() {
		if (InputCoreManager.inputCore == null) {
			clearCached();
			return;
		}
		synchronized (InputCoreManager.inputCore) {
			// Unlike loadCached, this reruns the default query and caches every entry, with no cap
			// and no emoji filter.
			InputCoreManager.inputCore.PlQueryCmd(0, 42);
			int count = InputCoreManager.inputCore.PlCount(0);
			if (count > 0) {
				fillCached(count);
			} else {
				clearCached();
			}
		}
	}

	private void fillCached(int count) {
		cachedCandidates = new CoreString[count];
		for (int query = 0; query < count; query++) {
			cachedCandidates[query] = new CoreString();
			InputCoreManager.inputCore.getStr(cachedCandidates[query], query);
		}
	}

	public void setFixedCount(int fixedCount) {
		this.fixedCount = fixedCount;
	}

	/**
	 * 清除自然建议的标志
	 */
	public void clearSuggestions() {
		suggestionShown = false;
		suggestedWords = null;
	}
	/**
	 * 更新由自然建议状态所决定建议框的显示
	 */
	void updateSuggestionFlag() {
		// The suggestion strip shows only for a non-empty list while candidate input is enabled.
		suggestionShown = suggestedWords != null && !suggestedWords.isEmpty()
				&& !inputDisabled;
	}
	
	/**
	 * 更新联想状态
	 */
	public void updateSuggestionVisibility(int inputType,
			boolean isInputViewOpen, InputState inputState) {
		// Flag 4 forces visibility. Otherwise it needs candidates and inputType other than 6. If
		// still hidden, alwaysShowCandidates or a positive type flag can turn it on.
		if (InputCoreManager.flagBoolArray[4]) {
			suggestionShown = true;
		} else {
			suggestionShown = hasCandidates()
					&& inputType != 6;
		}

		if (!suggestionShown) {
			if (InputCoreManager.alwaysShowCandidates) {
				suggestionShown = true;
			} else if (inputState.getTypeFlag() > 0) {
				suggestionShown = InputCoreManager.showForTypeFlag;
			}
		}
		// Whatever was decided, the strip stays hidden unless the input view is open, or the wheel
		// skin is in a temporary state.
		suggestionShown = suggestionShown
				&& (isInputViewOpen
						|| SkinManager.getInstance().isWheelSkin() && inputState
								.hasTempState());
	}

	public boolean isSuggesting() {
		return suggestionShown || isSuggestionActive();
	}

	public boolean isSuggestionActive() {
		return InputInputSuggestionHelper.getInstance().isShowing()
				|| SmartReplyManager.getInstance().isShowing();
	}
	
	public CoreString getSelectedCandidate() {
		return selectedCandidate;
	}

	/**
	 * Copies into the existing object instead of replacing it, and does nothing while
	 * selectedCandidate is null.
	 */
	public void setSelectedCandidate(CoreString candidate) {
		if (selectedCandidate != null) {
			selectedCandidate.copy(candidate);
		}
	}

	public void resetCandidates() {
		candidates = new CoreString[CANDIDATE_NUM + 1];
	}

	public String getFirstCachedText() {
		CoreString[] arr = cachedCandidates;
		if (arr != null && arr.length > 0) {
			return arr[0].value;
		}
		return null;
	}
	
	/**
	 * 是否禁用候选输入
	 */
	public boolean isInputDisabled() {
		return inputDisabled;
	}

	public void setInputDisabled(boolean inputDisabled) {
		this.inputDisabled = inputDisabled;
	}
	@Override
	public void copy(MarkerInterface other) {
		if (other instanceof CandidateManager) {
			copyStateFrom((CandidateManager) other);
		}
	}

	/**
	 * Deep-copies only CandidateState: mode, count, keyword and a fresh copy of each extra
	 * candidate. updateCandidates can then run on a separate instance and hand its result back
	 * through here.
	 */
	public void copyStateFrom(CandidateManager candManager) {
		if (candManager != null) {
			state.copy(candManager.state);
		}
	}

	public void loadKeyword() {
		if (InputCoreManager.inputCore != null) {
			synchronized (InputCoreManager.inputCore) {
				// The keyword is kept in state so it travels with copyStateFrom.
				state.keyword = InputCoreManager.inputCore.PlKeywordFindNijigen();
			}
		}
	}

	public char[] getKeyword() {
		return state.keyword;
	}
	public CoreString getFirstEntry() {
		CoreString result = new CoreString();
		synchronized (InputCoreManager.inputCore) {
			InputCoreManager.inputCore.getStr(result, 0);
		}
		return result;
	}

	
	/**
	 * Reads up to CANDIDATE_NUM engine strings into a fixed array. The first unavailable entry
	 * stops the loop, so the remaining slots stay null.
	 */
	public String[] getw() {
		String[] array = new String[CANDIDATE_NUM];
			CoreString temp = new CoreString();
			synchronized (InputCoreManager.inputCore) {
				for (int i = 0; i < CANDIDATE_NUM; i++) {
					InputCoreManager.inputCore.getStr(temp, i);
					if (temp.isAvailable()) {
						array[i] = temp.value;
					} else {
						break;
					}
				}
			}
		return array;
	}
	
	
	/**
	 * Mode 0, set by reset and named by no constant here, falls into fillCandidateArray's default
	 * branch, which closes the list. count is the total the bar pages through, including special
	 * slots. extraCandidates holds the engine details prefetched for the current page.
	 */
	class CandidateState implements MarkerInterface {
		private static final byte MODE_CANDIDATES = 1;
		private static final byte MODE_STATIC_LIST = 3;
		private static final byte MODE_CACHE = 4;
		private static final byte MODE_SYMBOL_LIST = 6;
		private static final byte MODE_HINT = 7;
		private static final byte MODE_EMOJI_STRING = 8;
		private static final byte MODE_URL = 10;
		private static final byte MODE_URL_ALT = 11;
		private static final byte MODE_WRITE = 12;
		private static final byte MODE_VOICE = 13;
		private static final byte MODE_EMOJI = 14;
		private static final byte MODE_HW_CAND = 15;

		private byte mode;
		private int count;
		private char[] keyword;
		private List<CoreString> extraCandidates = new ArrayList<CoreString>();

		public void reset() {
			count = 0;
			mode = 0;
			keyword = null;
			extraCandidates.clear();
		}

		public void copy(MarkerInterface info) {
			if (info != null && info instanceof CandidateState) {
				CandidateState candState = (CandidateState) info;
				extraCandidates.clear();
				for (int i = 0; i < candState.extraCandidates.size(); i++) {
					CoreString temp = new CoreString();
					temp.copy(candState.extraCandidates.get(i));
					extraCandidates.add(temp);
				}
				if (candState.keyword != null) {
					keyword = candState.keyword.clone();
				} else {
					keyword = null;
				}
				count = candState.count;
				mode = candState.mode;
			}
		}
	}
}
