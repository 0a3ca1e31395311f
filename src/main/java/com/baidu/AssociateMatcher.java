/*
 * Collects cloud output candidates and checks whether a text matches one of them or the first
 * output kept. addOutput keeps only the first non-null output, and matchAssociateCoreString sets
 * the matched flag and the static matchedText shared by all instances. clear resets the list,
 * output and flag but leaves matchedText as it was.
 */
package com.baidu;

import com.baidu.input.ime.cloudinput.CloudOutputService;

import java.util.ArrayList;

public class AssociateMatcher {

	private CloudOutputService output;

	private ArrayList<String> candidates; // all candidates

	private boolean matched; // is matched
	public static String matchedText; // matched text

	public void addOutput(CloudOutputService output) {
		if (candidates == null) {
			candidates = new ArrayList<String>();
		}
		if (candidates != null) {
			if (output != null && output.data != null) {
				candidates.add(output.data);
			}
		}
		if (this.output == null) {
			this.output = output;
		}
	}

	public boolean isMatched() {
		return matched;
	}

	/**
	 * match core string
	 * 
	 * @param text
	 *            string to match
	 * @return is matched
	 */
	public boolean matchAssociateCoreString(String text) {
		if (output == null || text == null) {
			return false;
		}
		if (output != null) {
			if (this.candidates != null && candidates.size() > 0
					&& (candidates.contains(text) || text.equals(this.output.data))) {
				matched = true;
				matchedText = text;
			}
		}
		// matched stays true from an earlier match until clear, so a later text that matches
		// nothing still returns true.
		if (matched) {
			return true;
		} else {
			return false;
		}

	}

	public void clear() {
        if (candidates != null) {
            candidates.clear();
            candidates = null;
        }

        output = null;
		matched = false;
	}

	public CloudOutputService getOutput() {
		return output;
	}
}
