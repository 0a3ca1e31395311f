/*
 * Builds one combined candidate from a keyword char array: each emoji char becomes an image item,
 * and plain chars are wrapped in a separator string picked at random per build. A Handler rebuilds
 * 200 ms after sendDelayed, reloading the keyword first for message 1, then asks the controller to
 * refresh candidates when a candidate exists. getCandidate returns null while either rebuild
 * message is pending. The static measure, draw and commit all act on one shared EmojiRunLayout,
 * and measure must run before draw because draw reads the widths and scale it stores.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.pub.CoreString;

import java.util.ArrayList;
import java.util.Random;

public class EmojiCandidateBuilder {

	/**
	 * Eager singleton; the static methods and the handler all read and write this instance's
	 * candidate and runBuilder.
	 */
	private static EmojiCandidateBuilder instance = new EmojiCandidateBuilder();

	private EmojiRunLayout runBuilder;
	private CoreString candidate;
	private String[] separators;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CandidateManager candidateManager = InputCoreManager.imeService.imeController
					.getCandidateManager();
			// Message 1 reloads the keyword before rebuilding; any other code, such as 2, rebuilds
			// from the keyword already loaded.
			if (msg.what == 1) {
				candidateManager.loadKeyword();
			}
			instance.buildCandidate(candidateManager.getKeyword());
			if (candidate != null)
				InputCoreManager.imeService.imeController.refreshCandidates();
		}
	};

	private EmojiCandidateBuilder() {
		separators = new String[] { "\u055e", "\u059f", "\u02d0" };
			// random must be set before buildCandidate runs, since each build draws its separator
			// from it.
			random = new Random();
	}

	/**
	 * runBuilder is created only by buildCandidate with a non-empty keyword, so these static calls
	 * expect a candidate to have been built first.
	 */
	public static final int measure(CoreString c, Paint p, Rect r) {
		return instance.runBuilder.measure(p, r);
	}

	public static void draw(CoreString c, Rect r, Paint p, Canvas cvs) {
		instance.runBuilder.draw(r, p, cvs);
	}

	public static void commit(CoreString c, InputController m) {
		instance.runBuilder.commit(m);
	}

	/**
	 * When disabled this returns false and changes nothing; when enabled it cancels pending
	 * rebuilds, drops the candidate and returns true.
	 */
	public static boolean clearIfDisabled() {
		if (!isEnabled())
			return false;
		clear();
		return true;
	}

	public static void sendDelayed(int what) {
		// A new message does not cancel an earlier one with the same code, so several rebuilds can
		// be queued.
		instance.handler.sendEmptyMessageDelayed(what, 200);
	}

	public static CoreString getCandidate() {
		if (instance.handler.hasMessages(2)
				|| instance.handler.hasMessages(1))
			return null;
		// Being disabled also drops the stored candidate, so re-enabling shows nothing until the
		// next rebuild.
		if (!isEnabled()) {
			instance.candidate = null;
			return null;
		}
		return instance.candidate;
	}

	private static boolean isEnabled() {
		// Enabled needs pref 224 true (default true) and slot 9 of flagBoolArray false.
		return PrefsHolder.prefs.getBoolean(
				224, true)
				&& ! InputCoreManager.flagBoolArray[9];

	}

	public static void clear() {
		instance.handler.removeMessages(1);
		instance.handler.removeMessages(2);
		instance.candidate = null;
	}

	/**
	 * Trace with separator S and keyword [emoji, 'a', 'b', emoji, 'c']: items become image, "SaS",
	 * "bS", image, "ScS", so each plain run starts with S and every plain char is followed by S.
	 * An emoji char that neither lookup resolves is dropped.
	 */
	private final void buildCandidate(char[] keyword) {
		String separator = separators[random.nextInt(separators.length)];

		if (keyword != null && keyword.length > 0) {
			boolean showSeparator = true;
			if (candidate == null) {
				candidate = new CoreString();
			}
			if (runBuilder == null) {
				runBuilder = new EmojiRunLayout();
			}
			runBuilder.clear();

			// The candidate itself holds only this flag and value; its visible content lives in
			// runBuilder.items.
			candidate.setFlag((short) 512);
			candidate.value = "1";

			for (int i = 0; i < keyword.length; i++) {
				CoreString cs = null;
				// EmojiIndexManager is tried first and the package manager only as a fallback when
				// it yields nothing.
				if (EmojiPkgManager.isEmojiChar(keyword[i])) {
					if (EmojiIndexManager.getInstance() != null) {
						cs = EmojiIndexManager.getInstance().makeCoreString(
								keyword[i] + "", false);
					}
					if (cs == null && InputCoreManager.emojiPkgManager != null) {
						cs = InputCoreManager.emojiPkgManager
								.findCoreString(keyword[i] + "");
					}
					showSeparator = true;
				} else {
					cs = new CoreString();
					cs.value = "";
					if (showSeparator) {
						char[] arr = separator.toCharArray();
						for(char ch : arr)
						{
							cs.value += ch;
						}
					}
					cs.value += keyword[i];
					showSeparator = false;
					char[] arr = separator.toCharArray();
					for(char ch : arr)
					{
						cs.value += ch;
					}
				}
				if (cs != null) {
					runBuilder.items.add(cs);
				}
			}
		} else {
			// An empty or null keyword drops the candidate but leaves the previous runBuilder
			// items in place.
			candidate = null;
		}
	}

	static class EmojiRunLayout {
		public ArrayList<CoreString> items;
		public ArrayList<Integer> widths;
		public int totalWidth;
		/**
		 * Set by measure and reused by draw, so both must see the same Paint.
		 */
		private float scale;

		private EmojiRunLayout() {
			items = new ArrayList<CoreString>();
			widths = new ArrayList<Integer>();
			totalWidth = 0;
		}

		public void clear() {
			items.clear();
			widths.clear();
			totalWidth = 0;
		}

		/**
		 * Images are scaled to the font height, e.g. ascent-to-descent 48 and image height 96 give
		 * scale 0.5, so a 96-wide image takes 48. widths is refilled on every call; draw reads it
		 * by item position.
		 */
		public final int measure(Paint p, Rect r) {
			Paint.FontMetrics m = p.getFontMetrics();
			widths.clear();
			if (BitmapRenderer.getInstance().getImageHeight() != 0) {
				scale = (m.descent - m.ascent)
						/ BitmapRenderer.getInstance().getImageHeight();
			} else {
				scale = 1.0F;
			}
			int total = 0;
			for (CoreString item : items) {
				int len = 0;
				if (item.isEmoji()) {
					len = (int) (BitmapRenderer.getInstance().getImageWidth() * scale);
				} else if (item.isAvailable()) {
					len = (int) p.measureText(item.value);
				}
				// Items that are neither emoji nor available still add a zero width, keeping
				// widths aligned with items by position.
				widths.add(len);
				total += len;
			}
			totalWidth = total;
			return total;
		}

		public void draw(Rect r, Paint p, Canvas cvs) {
			// Centres the run: with r.left 10, width 300 and totalWidth 200, xOff is 10 + (100 >>
			// 1) = 60; a run wider than r starts left of r.left.
			int xOff = r.left + (r.width() - totalWidth >> 1);
			Rect mr = new Rect(r);
			int i = 0;
			for (CoreString item : items) {
				mr.left = xOff;
				mr.right = mr.left + widths.get(i);
				// Flag 4 marks items made by EmojiIndexManager, drawn as bitmaps by their index.
				if (item.hasFlag((short) 4)) {
					BitmapRenderer.getInstance().drawScaled(item.index, cvs,
							p, mr, scale);
				} else {
					CandidateBar.drawText(cvs, item.value, mr, p, true);
				}
				xOff += widths.get(i);
				i++;
			}
		}

		public void commit(InputController m) {
			CoreString cs = new CoreString();
			// The core query runs under the inputCore lock so other users of the core cannot
			// interleave.
			synchronized (InputCoreManager.inputCore) {
				InputCoreManager.inputCore.getStr(cs, 0);
				InputCoreManager.inputCore.PlQueryCmd(0, 1);
				InputCoreManager.inputCore.PlQueryCmd(0, 3);
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0, len = items.size(); i < len; i++) {
				CoreString item = items.get(i);
				if (item.isEmoji()) {
					// Keyboard state 2 or an MM edit field take the type 3 value; otherwise type
					// 1.
					if (InputCoreManager.keyboardState == 2
							|| (InputCoreManager.imeService != null && InputCoreManager.imeService.isMmEdit())) {
						sb.append(EmojiIndexManager.getInstance().getEmojiValue(
								item.index, (byte) 3));
					} else {
						sb.append(EmojiIndexManager.getInstance().getEmojiValue(
								item.index, (byte) 1));
					}
					// In mode 8 consecutive emoji values are separated by a space, with none after
					// the last item.
					if (EmojiIndexManager.getInstance().getMode() == 8 && i != len - 1)
						sb.append(" ");
				} else {
					sb.append(item.value);
				}
			}
			m.commitString(sb.toString());
			m.resetInputState();
			// Only a commit of exactly one emoji is recorded in the recent list.
			if (items.size() == 1 && items.get(0).isEmoji()) {
				ArrayList<ArrayList<Integer>> emojiList = EmojiIndexManager
						.getInstance().loadRecentList();
				EmojiIndexManager.getInstance()
						.addRecent(emojiList, items.get(0).index);
			}

		}

	}
	
	private Random random;
}
