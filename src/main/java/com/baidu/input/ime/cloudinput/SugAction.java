/*
 * Holds one suggestion action. set_int records the type codes and sizes the package array, set_str
 * stores the message and command, and set_pkg then fills package slots by index, so set_int must
 * be called first. The type and source id are static fields, so every instance reads the values
 * from the most recent set_int call on any instance. toString flattens the fields and each filled
 * package slot into one comma-separated line.
 */
package com.baidu.input.ime.cloudinput;

public class SugAction {

	public byte getCardState() {
		return cardState;
	}

	public void setCardState(byte cardState) {
		this.cardState = cardState;
	}

	public static final byte STATE_CARD = 1;
	public static final byte STATE_COMMIT = 2;
	/**
	 * Starts at STATE_CARD; setCardState accepts any byte, not only the two constants.
	 */
	private byte cardState = STATE_CARD;

	public static int type=2;
	public static int sourceId;
	public boolean openCard;
	public String command;
	public String command2;
	public PackageInfo2[] packageInfos;
	public int cardType;

	public String sourceMsg;
	public int miSourceType;
	public static final byte MI_SOURCE_GAME = 1;
	public static final byte MI_SOURCE_APP = 2;

	public static final byte TYPE_NATIVE_SUBMIT = 0;
	public static final byte TYPE_NATIVE_OPEN_URL = 1;
	public static final byte TYPE_NATIVE_SEARCH = 2;
	public static final byte TYPE_APP_OPEN_URL = 3;
	public static final byte TYPE_APP_SEARCH = 4;
	public static final byte TYPE_DOWNLOAD = 5;

	public void set_int(int sugType, int sgCardType, int srcId, int pi, int pkg_sz) {
		SugAction.type = sugType;
		this.cardType = sgCardType;
		SugAction.sourceId = srcId;
		// Only a value of exactly 1 opens the card; 0, 2 or any other value leaves it false.
		this.openCard = pi == 1;

		if (packageInfos != null) {
			packageInfos = null;
		}

		// Replaces any earlier array with pkg_sz empty slots; a negative size throws
		// NegativeArraySizeException.
		packageInfos = new PackageInfo2[pkg_sz];

	}

	public void set_str(String msg, String cmd) {
		this.sourceMsg = msg;
		this.command = cmd;
	}

	public void set_pkg(int i, String pkg, int[] vers) {
		// An index past the end, or a call before set_int has created the array, is ignored
		// without error.
		if (this.packageInfos != null && packageInfos.length > i) {
			packageInfos[i] = new PackageInfo2();
			packageInfos[i].packageName = pkg;
			packageInfos[i].versions = vers;
		}
	}

	public class PackageInfo2 {
		public String packageName;
		public int[] versions;
	}

	@Override
	public String toString() {
		String s;
		String v;

		StringBuilder sb = new StringBuilder();
		sb.append("type=");
		sb.append(type);
		sb.append(",sourceId=");
		sb.append(sourceId);
		sb.append(",cardType=");
		sb.append(cardType);
		sb.append(",openCard=");
		sb.append(openCard);
		sb.append(",command=");
		sb.append(command);
		sb.append(",command2=");
		sb.append(command2);

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.length; i++) {
				if (packageInfos[i] != null) {
					s = packageInfos[i].packageName;
					v = "";
					int[] vv = packageInfos[i].versions;
					if (vv != null) {
						// Each version is followed by an underscore, so versions {3, 12} print as
						// "3_12_"; null versions print as an empty string.
						for (int x = 0; x < vv.length; x++)
							v += vv[x] + "_";
					}
					sb.append(",pkg=");
					sb.append(s);
					sb.append(",ver=");
					sb.append(v);
				}
			}
		}

		sb.append('\n');
		return sb.toString();

	}

}
