/*
 * Builds the click behaviour for a notification from its JSON. Each of the four singleton
 * factories reads the root object's "action" field and maps it through
 * AbsNotiClick.NotiClickAction to one of its own click classes. It then passes the action's
 * sub-object and the NotiItem to the new click for parsing. createClickFromName reads the action
 * as a string and parses with parseJson; createClickFromType reads it as an int and parses with
 * parseTypedJson. An action a factory has no case for falls back to DefaultClick, and a null root
 * yields null.
 */
package com.baidu;

import com.baidu.input.noti.AbsNotiClick;

import org.json.JSONObject;

public interface NotiClickFactory {

	/**
	 * Reads joRoot's "action" as a string (optString gives an empty string when it is absent) and
	 * returns the parsed click, or null when joRoot is null.
	 */
	public AbsNotiClick createClickFromName(JSONObject joRoot, NotiItem item);

	/**
	 * Same as createClickFromName, but the action is read with optInt, so an absent or non-numeric
	 * field becomes 0, and the click is filled by parseTypedJson.
	 */
	public AbsNotiClick createClickFromType(JSONObject joRoot, NotiItem item);

	/**
	 * Factory whose VIEW and DETAIL actions produce the First* click classes.
	 */
	final class NotiClickFactoryOne implements NotiClickFactory {

		/**
		 * volatile lets the double-checked lazy init in getInstance hand other threads a fully
		 * built instance.
		 */
		private static volatile NotiClickFactoryOne instance = null;

		private NotiClickFactoryOne() {
		}

		public static NotiClickFactoryOne getInstance() {

			// The unlocked check skips synchronization once the instance exists; the second check
			// inside the lock stops two racing threads from each creating one.
			if (instance == null) {
				synchronized (NotiClickFactoryOne.class) {
					if (instance == null) {
						instance = new NotiClickFactoryOne();
					}
				}
			}
			return instance;
		}

		@Override
		public AbsNotiClick createClickFromName(JSONObject joRoot,
				NotiItem item) {

			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = AbsNotiClick.NotiClickAction
						.fromName(joRoot.optString("action"));
				switch (action) {
				case VIEW:
					click = new AbsNotiClick.FirstViewClick();
					break;
				case DETAIL:
					click = new AbsNotiClick.FirstDetailClick();
					break;
				default:
					// action is reset to DEFAULT so the sub-object below is read under DEFAULT's
					// key, matching the DefaultClick built here, rather than under the unmatched
					// action's key.
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}

				// The click parses the object stored under the key held in action.action;
				// optJSONObject gives null when that key is missing or holds no object.
				click.parseJson(joRoot.optJSONObject(action.action),
						item);
			}
			return click;
		}
		
		@Override
		public AbsNotiClick createClickFromType(JSONObject joRoot, NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = AbsNotiClick.NotiClickAction
						.fromType(joRoot.optInt("action"));
				switch (action) {
				case VIEW:
					click = new AbsNotiClick.FirstViewClick();
					break;
				case DETAIL:
					click = new AbsNotiClick.FirstDetailClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}

				// Typed variant of the parse step; the key is still action.action, and only the
				// parse method differs.
				click.parseTypedJson(joRoot.optJSONObject(action.action),
						item);
			}
			return click;
		}
	}

	/**
	 * Same mapping as NotiClickFactoryOne, but VIEW and DETAIL produce the Second* click classes.
	 */
	final class NotiClickFactoryTwo implements NotiClickFactory {

		private static volatile NotiClickFactoryTwo instance = null;

		private NotiClickFactoryTwo() {
		}

		public static NotiClickFactoryTwo getInstance() {

			if (null == instance) {
				synchronized (NotiClickFactoryTwo.class) {
					if (null == instance) {
						instance = new NotiClickFactoryTwo();
					}
				}
			}
			return instance;
		}

		@Override
		public AbsNotiClick createClickFromName(JSONObject joRoot,
				NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = AbsNotiClick.NotiClickAction
						.fromName(joRoot.optString("action"));
				switch (action) {
				case VIEW:
					click = new AbsNotiClick.SecondViewClick();
					break;
				case DETAIL:
					click = new AbsNotiClick.SecondDetailClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}
				click.parseJson(joRoot.optJSONObject(action.action), item);
			}
			return click;
		}
		
		@Override
		public AbsNotiClick createClickFromType(JSONObject joRoot, NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = AbsNotiClick.NotiClickAction
						.fromType(joRoot.optInt("action"));
				switch (action) {
				case VIEW:
					click = new AbsNotiClick.SecondViewClick();
					break;
				case DETAIL:
					click = new AbsNotiClick.SecondDetailClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}
				click.parseTypedJson(joRoot.optJSONObject(action.action), item);
			}
			return click;
		}
	}

	/**
	 * Same mapping again, with VIEW and DETAIL producing the Third* click classes.
	 */
	final class NotiClickFactoryThree implements NotiClickFactory {

		private static volatile NotiClickFactoryThree instance = null;

		private NotiClickFactoryThree() {
		}

		public static NotiClickFactoryThree getInstance() {

			if (instance == null) {
				synchronized (NotiClickFactoryThree.class) {
					if (instance == null) {
						instance = new NotiClickFactoryThree();
					}
				}
			}
			return instance;
		}

		@Override
		public AbsNotiClick createClickFromName(JSONObject joRoot,
				NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = AbsNotiClick.NotiClickAction
						.fromName(joRoot.optString("action"));

				switch (action) {
				case VIEW:
					click = new AbsNotiClick.ThirdViewClick();
					break;
				case DETAIL:
					click = new AbsNotiClick.ThirdDetailClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}

				click.parseJson(joRoot.optJSONObject(action.action),
						item);
			}
			return click;
		}
		
		@Override
		public AbsNotiClick createClickFromType(JSONObject joRoot, NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = AbsNotiClick.NotiClickAction
						.fromType(joRoot.optInt("action"));
				
				switch (action) {
				case VIEW:
					click = new AbsNotiClick.ThirdViewClick();
					break;
				case DETAIL:
					click = new AbsNotiClick.ThirdDetailClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}
				click.parseTypedJson(joRoot.optJSONObject(action.action), item);
			}
			return click;
			
		}
	}

	/**
	 * Maps VIEW and BROWSE instead of VIEW and DETAIL, so a DETAIL action here takes the default
	 * branch and becomes a DefaultClick.
	 */
	final class NotiClickFactoryBrowse implements NotiClickFactory {

		private static volatile NotiClickFactoryBrowse instance = null;

		private NotiClickFactoryBrowse() {
		}

		public static NotiClickFactoryBrowse getInstance() {

			if (null == instance) {
				synchronized (NotiClickFactoryBrowse.class) {
					if (null == instance) {
						instance = new NotiClickFactoryBrowse();
					}
				}
			}
			return instance;
		}

		@Override
		public AbsNotiClick createClickFromName(JSONObject joRoot,
				NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = 
						AbsNotiClick.NotiClickAction.fromName(
								joRoot.optString("action"));

				switch (action) {
				case VIEW:
					click = new AbsNotiClick.BrowseViewClick();
					break;
				case BROWSE:
					click = new AbsNotiClick.BrowseClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}

				click.parseJson(joRoot.optJSONObject(action.action),
						item);
			}
			return click;
		}
		
		@Override
		public AbsNotiClick createClickFromType(JSONObject joRoot, NotiItem item) {
			AbsNotiClick click = null;

			if (joRoot != null) {
				AbsNotiClick.NotiClickAction action = 
						AbsNotiClick.NotiClickAction.fromType(
								joRoot.optInt("action"));

				switch (action) {
				case VIEW:
					click = new AbsNotiClick.BrowseViewClick();
					break;
				case BROWSE:
					click = new AbsNotiClick.BrowseClick();
					break;
				default:
					action = AbsNotiClick.NotiClickAction.DEFAULT;
					click = new AbsNotiClick.DefaultClick();
					break;
				}

				click.parseTypedJson(joRoot.optJSONObject(action.action),
						item);
			}
			return click;
		}
	}
}
