/*
 * Keeps the keyboard's input type state: a type byte whose high nibble is the group (16, 32, 48),
 * a derived subType, the language (1 or 2), a temporary state and nine per-key state bytes. From
 * these it derives mode keys, key codes and stored options. setType updates the type, recomputes
 * group and subType, asks the bubble view to clean on certain subType changes, and adjusts shift
 * flags; setState, toggleMode, setShiftState, changeType and syncState all go through it. Key
 * states are loaded from and saved to core byte options at base 128 (portrait) or 134 (landscape)
 * plus a remapped channel. Most readers use getType, which reports 0 while the layout is busy.
 */
package com.baidu;

import android.content.Context;
import android.os.Build;

import com.baidu.input.pub.PreferenceKeys;

public final class InputState extends BaseInputState {
   private static final byte[] KEY_ORDER = new byte[]{(byte)6, (byte)7, (byte)1, (byte)5, (byte)4, (byte)3, (byte)2, (byte)0};
   /**
    * The type before a change. Group 48 types never become it, and when the current group is 48
    * saveSettings stores this type's group instead.
    */
   public byte lastType;
   /**
    * 0 means no temporary state and 1 is temp mode; any nonzero value counts for hasTempState, and
    * changeType and reset return it to 0.
    */
   public byte tempState;
   /**
    * Always type & 240; e.g. 33 gives 32, 17 gives 16, 49 gives 48.
    */
   public int typeGroup;
   public byte langFlag;
   /**
    * setType sets it to 2 for type 36 and 1 for type 37. Group 48 and type 40 get 0. Other types
    * get 3 or 4 from keyboardStyle 0 or 1, else 0.
    */
   private byte subType;
   public byte subState;
   public boolean isLocked = false;
   public byte type;
   public byte inputLang;
   public boolean shiftFlag;
   public byte modeKey;
   public boolean isFlagged;
   /**
    * Nine bytes by key index 0..8: bit 0 is the on bit that isKeyOn reads, and bit 0x10 is set by
    * setKeyFlag; index 8 holds a plain 0 or 1.
    */
   private byte[] keyStates = new byte[9];
   /**
    * Only types 33..40 are recorded here by rememberType; saveSettings skips it while it is 0.
    */
   public byte defaultType;
   /** The editor started with a selection (EditorInfo.initialSelStart / initialSelEnd set). */
   public boolean hasSelection;
   /** Hardware keys typed since the service last cleared the count. */
   public int hardKeyCount;
   /** The hardware keyboard kind of this input (copied from InputCoreManager.hardKeyboardType). */
   public int hardKeyboardType;
   /** How candidates show: 0 in the bar, 1 and 2 the service's other candidate modes (2: popup). */
   public byte candMode;
   /** The list editor is to open when the input window hides. */
   public boolean openListEditor;
   /** Index of the selected candidate in the current candidate list. */
   public int candidateIndex;
   /** Candidates waiting for the expanded candidate panel; cleared with the candidate state. */
   private int pendingCount;
   /** The pad (wide-screen) keyboard layout is chosen. */
   private boolean padMode;
   /** The layout type to apply for the current pad mode (InputLayout type of the layout). */
   public int currentLayoutType;
   /** Input statistics mode: the periodic settings checks are skipped while it is on. */
   public boolean statModeEnabled;

   public InputState() {
      // Starts in type 33 with language 2, and makes 33 the default type as well.
      this.setType((byte)33);
      this.defaultType = 33;
      this.inputLang = 2;
      ZhuyinPluginManager.getInstance().refreshStates();
   }

   /**
    * Types 40 and 53 always qualify. Otherwise both subTypes must be positive and the subType must
    * leave 1 or 2, or move from 3 or 4 to 1 or 2; e.g. 1 to 2 is true, 3 to 4 is false.
    */
   private boolean canSwitch(byte newType, byte oldSubType, byte newSubType) {
      if(newType == 40 || newType == 53) {
         return true;
      }

      if(oldSubType <= 0 || newSubType <= 0) {
         return false;
      }

      if((oldSubType == 1 && this.subType != 1) || (oldSubType == 2 && this.subType != 2)) {
         return true;
      }

      return (oldSubType == 3 || oldSubType == 4) && (this.subType == 1 || this.subType == 2);
   }

   public final void setType(byte newType) {
      this.typeGroup = newType & 240;
      this.type = newType;
      // The input type the update check reports ("typeid").
      InputCoreManager.typeId = String.valueOf(newType);
      // Captured before the switch so canSwitch can compare old and new.
      byte oldSubType = this.subType;
      switch(this.type) {
      case 36: 
         this.subType = (byte)2;
         break;
      case 37: 
         this.subType = (byte)1;
         break;
      default: 
         this.subType = (byte)0;
         if(this.typeGroup == 48 || this.type == 40) {
            break;
         }

         if(ImeSettings.keyboardStyle == 0) {
            this.subType = (byte)3;
         } else if(ImeSettings.keyboardStyle == 1) {
            this.subType = (byte)4;
         }
      }

      if(this.canSwitch(newType, oldSubType, this.subType) && AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.bubbleView != null) {
         AppContext.imeService.softKeyboardView.bubbleView.setShouldClean(true);
      }

      // Entering group 32 turns off shift flags 1 and 2.
      if(this.typeGroup == 32) {
         AppContext.flagBoolArray[2] = false;
         AppContext.flagBoolArray[1] = false;
      }

      // In romMode 1, any setType clears flag 14 and the shift flag.
      if(AppContext.romMode == 1 && AppContext.flagBoolArray[14]) {
         AppContext.flagBoolArray[14] = false;
         this.shiftFlag = false;
      }

   }

   public final void changeType(byte newType) {
      // Leaving a group 48 type does not overwrite lastType, so lastType keeps the type from
      // before the symbols.
      if(this.typeGroup != 48) {
         this.lastType = this.type;
      }

      this.tempState = (byte)0;
      this.setType(newType);
   }

   public final boolean canCommit() {
      // Temp mode 1 blocks commits, and so does flag 4 unless subState is 3. Beyond that only
      // types 17, 33, 35, 36 and 37 qualify; a busy layout makes getType 0, which blocks as well.
      if(this.tempState != 1 && (!AppContext.flagBoolArray[4] || this.subState == 3)) {
         byte current = this.getType();
         return current == 17 || current == 33 || current == 35 || current == 36 || current == 37;
      } else {
         return false;
      }
   }

   /**
    * Reads typeGroup directly, so a busy layout does not make this idle.
    */
   public final boolean isIdle() {
      return this.tempState == 0 && !AppContext.flagBoolArray[4] && this.typeGroup != 48;
   }

   public boolean isNotSymbol() {
      byte current = this.getType();
      if(current == 37 || current == 36 || current == 40 || current == 53) {
         return false;
      }

      return true;
   }

   public final void rememberType() {
      if(this.type >= 33 && this.type <= 40) {
         this.defaultType = this.type;
      }

   }

   public final void saveSettings(boolean saveGroup, Context context) {
      byte mode = AppContext.romMode;
      int optionBase = 160;
      String prefKey;
      // romMode 2 writes to core options at base 164. Portrait uses base 156 and landscape base
      // 160; both save through the indexed preferences.
      if(mode == 2) {
         ImeSettings.langFlagMode2 = this.langFlag == 1;
         prefKey = PreferenceKeys.getInstance().getKey(165);
         optionBase = 164;
      } else if(AppContext.isPortrait) {
         ImeSettings.langFlagPortrait = this.langFlag == 1;
         prefKey = PreferenceKeys.getInstance().getKey(163);
         optionBase = 156;
      } else {
         ImeSettings.langFlagLandscape = this.langFlag == 1;
         prefKey = PreferenceKeys.getInstance().getKey(164);
      }

      // The language flag write is skipped while flag 29 is set, or on the Meizu brand while flag
      // 57 is set.
      if(!AppContext.flagBoolArray[29] && (!Build.BRAND.equals("Meizu") || !AppContext.flagBoolArray[57])) {
         try {
            PrefsHolder.stringPrefs.putBoolean(prefKey, this.langFlag == 1).apply();
         } catch (Exception e) {
            // saving is best effort
         }
      }

      if(this.defaultType != 0) {
         // Mode 2 stores it in core option 166; otherwise in preference index 51 (portrait) or 50
         // (landscape).
         if(optionBase == 164) {
            AppContext.coreSettings.setByteOption(optionBase + 2, this.defaultType);
         } else {
            byte defaultTypeIndex = 50;
            if(AppContext.isPortrait) {
               defaultTypeIndex = 51;
            }

            PrefsHolder.indexedPrefs.putInt(defaultTypeIndex, this.defaultType).apply();
         }
      }

      if(saveGroup) {
         if(optionBase == 164) {
            // While in group 48, the group of lastType is stored instead; e.g. lastType 33 stores
            // 32.
            if(this.typeGroup == 48) {
               AppContext.coreSettings.setByteOption(optionBase + 0, this.lastType & 240);
            } else {
               AppContext.coreSettings.setByteOption(optionBase + 0, this.typeGroup);
            }
         } else {
            byte groupIndex;
            if(AppContext.isPortrait) {
               groupIndex = 49;
            } else {
               groupIndex = 48;
            }

            if(this.typeGroup == 48) {
               PrefsHolder.indexedPrefs.putInt(groupIndex, this.lastType & 240).apply();
            } else {
               PrefsHolder.indexedPrefs.putInt(groupIndex, this.typeGroup).apply();
            }
         }
      }

      // In romMode 1 it rebuilds the current key's byte from its 0x10 bit plus an on bit. That bit
      // is 1 for type 36, 0 for 37, and otherwise 1 unless the language is 1; e.g. 0x11 under type
      // 37 becomes 0x10. All nine bytes are then written back.
      if(AppContext.romMode == 1 && this.typeGroup != 48) {
         byte keyIndex = this.getKeyIndex();
         int state = this.keyStates[keyIndex] & 16;
         switch(this.type) {
         case 36: 
            state |= 1;
            break;
         case 37: 
            state |= 0;
            break;
         default: 
            if(this.inputLang == 1) {
               state |= 0;
            } else {
               state |= 1;
            }
         }

         this.keyStates[keyIndex] = toByteValue(state);
         int channelBase;
         if(AppContext.isPortrait) {
            channelBase = 128;
         } else {
            channelBase = 134;
         }

         // i runs 0..8 inclusive, so all nine bytes are written.
         for(byte i = 0; i <= 8; ++i) {
            int channel = OptionStore.remapChannelCode(i);
            AppContext.coreSettings.setByteOption(channel + channelBase, this.keyStates[toByteIndex(i)]);
         }
      }

   }

   public final boolean isChineseMode() {
      // Type 33 in group 32 counts outside romMode 2, and within it only on keyboard variant 2.
      return this.typeGroup == 32 && this.type == 33 && (AppContext.romMode != 2 || AppContext.keyboardVariant == 2);
   }

   public final boolean isSymbolAllowed() {
      // Only type 33 always allows symbols; type 35 allows them unless the secondary type is
      // blocked, and every other type refuses.
      switch(this.type) {
      case 33: 
         return true;
      case 34: 
      case 39: 
      case 49: 
      case 50: 
      case 53: 
      default: 
         return false;
      case 35: 
         return !AppContext.secondaryTypeBlocked;
      }
   }

   public final void applyState(InputController controller) {
      // Flag 2 takes precedence over flag 1 when both are set.
      if(AppContext.flagBoolArray[2]) {
         AppContext.shiftLevel = 2;
      } else if(AppContext.flagBoolArray[1]) {
         AppContext.shiftLevel = 1;
      } else {
         AppContext.shiftLevel = 0;
      }

      AppContext.updateCoreConfig(false, this.isChineseMode());
      if(AppContext.romMode == 2) {
         controller.updateStatusIcon();
      }

   }

   public final boolean hasTempState() {
      return this.tempState != 0;
   }

   public final boolean isTempMode() {
      return this.tempState == 1;
   }

   public final void updateModeKey() {
      // Group 16 gives 3 when langFlag is 1, 4 when shifted in romMode 1, else 2. Group 32 gives 2
      // or 4 only when flag 14 is on and flag 4 off, else 1. Any other group gives 0.
      switch(this.typeGroup) {
      case 16: 
         if(this.langFlag == 1) {
            this.modeKey = (byte)3;
         } else if(AppContext.romMode == 1 && this.shiftFlag) {
            this.modeKey = (byte)4;
         } else {
            this.modeKey = (byte)2;
         }
         break;
      case 32: 
         if(!AppContext.flagBoolArray[4] && AppContext.flagBoolArray[14]) {
            if(this.shiftFlag) {
               this.modeKey = (byte)4;
            } else {
               this.modeKey = (byte)2;
            }
         } else {
            this.modeKey = (byte)1;
         }
         break;
      default: 
         this.modeKey = (byte)0;
      }

   }

   public final void setShiftState(byte shift) {
      // setType runs first, so in romMode 1 the shift flag and flag 14 are already cleared before
      // the shift flags below are set.
      this.setType((byte)17);
      switch(shift) {
      case 1: 
         AppContext.flagBoolArray[2] = false;
         AppContext.flagBoolArray[1] = true;
         break;
      case 2: 
         AppContext.flagBoolArray[2] = true;
         AppContext.flagBoolArray[1] = false;
         break;
      default: 
         AppContext.flagBoolArray[2] = false;
         AppContext.flagBoolArray[1] = false;
      }

   }

   /**
    * Maps the type and language to a key code; e.g. type 33 gives 10 for language 1 and 11 for 2.
    * A busy layout reads as type 0 and falls to 11.
    */
   public final byte getKeyCode(boolean forceFull) {
      byte current = this.getType();
      byte keyCode;
      switch(current) {
      case 17: 
         // The non-short-circuit | still reads both flags; e.g. type 17, language 2, flag 1 on and
         // not forced gives 7.
         boolean full = forceFull | (!AppContext.flagBoolArray[1] && !AppContext.flagBoolArray[2]);
         if(this.inputLang == 1) {
            if(full) {
               keyCode = 4;
            } else {
               keyCode = 5;
            }
         } else if(full) {
            keyCode = 6;
         } else {
            keyCode = 7;
         }
         break;
      case 33: 
         if(this.inputLang == 1) {
            keyCode = 10;
         } else {
            keyCode = 11;
         }
         break;
      case 34: 
         keyCode = 1;
         break;
      case 35: 
         if(this.inputLang == 1) {
            keyCode = 2;
         } else {
            keyCode = 3;
         }
         break;
      case 36: 
         keyCode = 13;
         break;
      case 37: 
         keyCode = 12;
         break;
      case 38: 
         keyCode = 16;
         break;
      case 39: 
         keyCode = 17;
         break;
      case 40: 
      case 53: 
         // 22 while a voice or game candidate state is showing, else 21
         if((VoiceEntryManager.getInstance().isMeetingEntryShown() || InputModeState.isSpecialMode()) && AppContext.imeService.getCurentState() instanceof VoiceInputCandState
               || GameKeyboardManager.getInstance().isGameKeyboardActive() && AppContext.imeService.getCurentState() instanceof GameFloatCandMode) {
            keyCode = 22;
         } else {
            keyCode = 21;
         }
         break;
      case 49: 
         // Type 49 gives 9 only when the alternate symbol key is off, the language is not 1 and
         // the last type was not 36.
         if(!ImeSettings.symbolAltKey && this.inputLang != 1 && this.lastType != 36) {
            keyCode = 9;
         } else {
            keyCode = 8;
         }
         break;
      case 50: 
         keyCode = 18;
         break;
      case 52: 
         keyCode = 0;
         break;
      case 54: 
         keyCode = 30;
         break;
      case 55: 
         keyCode = 31;
         break;
      default: 
         keyCode = 11;
      }

      return keyCode;
   }

   public final byte getKeyIndex() {
      // Uses this.type directly, so it still works while the layout is busy.
      return this.keyIndexOf(this.type);
   }

   public final byte keyIndexOf(byte typeValue) {
      // Mirrors typeFromIndex, except that 36 and 37 share index 2, 40 and 53 share 5, and 17 and
      // any unlisted type fall to 1.
      switch(typeValue) {
      case 33: 
         return toByteIndex(0);
      case 34: 
         return toByteIndex(4);
      case 35: 
         return toByteIndex(3);
      case 36: 
      case 37: 
         return toByteIndex(2);
      case 38: 
         return toByteIndex(6);
      case 39: 
         return toByteIndex(7);
      case 40: 
      case 53: 
         return toByteIndex(5);
      default: 
         return toByteIndex(1);
      }
   }

   public final void loadKeyStates() {
      if(this.keyStates == null) {
         this.keyStates = new byte[9];
      }

      // Portrait reads options from 128 plus the channel, landscape from 134 plus the channel.
      int channelBase;
      if(AppContext.isPortrait) {
         channelBase = 128;
      } else {
         channelBase = 134;
      }

      int changed = 0;
      byte index = 0;

      while(index <= 8) {
         int channel = OptionStore.remapChannelCode(index);
         // Only in landscape, with settings initialized and the session active, are the stored
         // bits of options 134 and 137 reduced. When a value changes, the layout for that index's
         // input type is reset to sub type 1. E.g. stored 0x11 becomes 0x10.
         if(!AppContext.isPortrait && AppContext.coreSettings.initialized && AppContext.imeService.stateCollector.getSessionState().isActive()) {
            int option = channel + channelBase;
            // options 134 and 137 keep only their 0x10 bit
            if(option == 134 || option == 137) {
               byte stored = AppContext.coreSettings.getByteOption(option);
               int cleared = stored & 16;
               if(cleared != stored) {
                  AppContext.coreSettings.setByteOption(option, cleared);
                  LayoutRepository repository = ComponentRegistry.getInstance().getLayoutRepository(AppContext.isPortrait);
                  InputType subtype = LocaleResolver.findInputTypeByCode(SubtypeTreeBuilder.buildDefaultLanguage(), (byte)index);
                  repository.putLayout(subtype, LocaleResolver.findSubTypeByCode(subtype, (byte)1));
                  changed = 1;
               }
            }
         }

         // Read after any reduction, so the array gets the reduced value.
         this.keyStates[toByteIndex(index)] = AppContext.coreSettings.getByteOption(channel + channelBase);
         ++index;
      }

      // Clearing initialized keeps the reduction from running again, and the layout repository is
      // saved once after the loop.
      if(AppContext.coreSettings.initialized && changed != 0) {
         AppContext.coreSettings.initialized = false;
      }

      if(changed != 0) {
         ComponentRegistry.getInstance().getLayoutRepository(AppContext.isPortrait).save();
      }

   }

   public final void setInputLanguage(int newType) {
      byte oldLang = this.inputLang;
      byte defaultIndex = 0;
      byte keyIndex = 0;
      // Types 34, 36 and 37 set a fixed language and return. The others choose by their key's on
      // bit: on gives 2, off gives 1; e.g. type 35 with bit 0 of keyStates[3] set gives 2.
      switch(newType) {
      case 17: 
         keyIndex = (byte)1;
         break;
      case 34: 
         this.inputLang = (byte)1;
         AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
         return;
      case 35: 
         keyIndex = (byte)3;
         break;
      case 36: 
         this.inputLang = (byte)2;
         AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
         return;
      case 37: 
         this.inputLang = (byte)1;
         AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
         return;
      case 38: 
         keyIndex = (byte)6;
         break;
      case 39: 
         keyIndex = (byte)7;
         break;
      default: 
         keyIndex = defaultIndex;
      }

      byte index = toByteIndex(keyIndex);
      byte lang;
      if(!this.isKeyOn(index)) {
         lang = (byte)1;
      } else {
         lang = 2;
      }

      this.inputLang = lang;
      AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
   }

   public final void toggleMode(byte keyIndex) {
      // Only index 2 picks its type by the on bit (36 when on, 37 when off); indices above 7 map
      // to 0 and change nothing.
      boolean on = this.isKeyOn(keyIndex);
      byte newType = typeFromIndex(keyIndex, on);
      if(newType > 0) {
         // Type 17 goes through setShiftState(0) so both shift flags end up off.
         if(17 == newType) {
            this.setShiftState((byte)0);
         } else {
            this.setType(newType);
         }

         byte oldLang = this.inputLang;
         if(on) {
            this.inputLang = (byte)2;
         } else {
            this.inputLang = (byte)1;
         }

         AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
      }

   }

   public final void setKeyFlag(byte keyIndex, boolean on) {
      // Index 8 holds a plain 0 or 1. Other indices keep bit 0 and set or clear 0x10; e.g. 0x11
      // turned off becomes 0x01.
      if(keyIndex == 8) {
         byte[] states = this.keyStates;
         byte value;
         if(on) {
            value = 1;
         } else {
            value = 0;
         }

         states[keyIndex] = value;
      } else {
         byte bits = 1;
         int state = this.keyStates[keyIndex] & bits;
         if(on) {
            bits = 16;
         } else {
            bits = 0;
         }

         this.keyStates[keyIndex] = toByteValue(state | bits);
      }

   }

   public final boolean isKeyOn(byte keyIndex) {
      // Index 4 always reads as off; for other indices bit 0 decides.
      return toByteValue(keyIndex) == 4?false:(this.keyStates[keyIndex] & 1) == 1;
   }

   public static final byte typeFromIndex(int keyIndex, boolean on) {
      switch(toByteValue(keyIndex)) {
      case 0: 
         return 33;
      case 1: 
         return 17;
      case 2: 
         return on?(byte)36:(byte)37;
      case 3: 
         return 35;
      case 4: 
         return 34;
      case 5: 
         return 40;
      case 6: 
         return 38;
      case 7: 
         return 39;
      default: 
         return 0;
      }
   }

   public boolean updateNextState(boolean saveLang) {
      byte current = this.getType();
      byte oldLang = this.inputLang;
      boolean updated = true;
      // Types 36 and 37, and type 17 with language 2, keep their language and return false. Type
      // 50 goes back to lastType with language 1. With saveLang set, the current language is kept
      // in the session state and language 1 is used; otherwise a saved nonzero language is
      // restored, else 1.
      if(current != 36 && current != 37 && (current != 17 || oldLang != 2)) {
         if(current == 50) {
            this.setType(this.lastType);
            this.inputLang = 1;
         } else if(saveLang) {
            AppContext.imeService.stateCollector.getSessionState().savedInputLang = this.inputLang;
            this.inputLang = 1;
            AppContext.imeService.stateCollector.getSessionState().inputLangSaved = true;
         } else if(AppContext.imeService.stateCollector.getSessionState().savedInputLang != 0) {
            this.inputLang = AppContext.imeService.stateCollector.getSessionState().savedInputLang;
         } else {
            this.inputLang = 1;
         }
      } else {
         updated = false;
      }

      AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
      return updated;
   }

   public final void setState(byte state) {
      byte oldLang = this.inputLang;
      // Maps a state code to a type and language; e.g. 11 gives type 33 with language 2. States 4
      // and 6 leave defaultType and lastType as they are, and unknown codes change nothing except
      // the skin check.
      switch(state) {
      case 6: 
         // langFlag is cleared first, so flag 3 ends up false.
         this.langFlag = 0;
         AppContext.flagBoolArray[3] = this.langFlag == 1;
         this.inputLang = 2;
         this.setType((byte)17);
         break;
      case 21: 
         this.setType((byte)40);
         this.rememberType();
         this.lastType = 0;
         break;
      default: 
         switch(state) {
         case 1: 
            this.setType((byte)34);
            this.inputLang = 1;
            this.rememberType();
            this.lastType = 0;
            break;
         case 2: 
            this.setType((byte)35);
            this.inputLang = 1;
            this.rememberType();
            this.lastType = 0;
            break;
         case 3: 
            this.setType((byte)35);
            this.inputLang = 2;
            this.rememberType();
            this.lastType = 0;
            break;
         case 4: 
            AppContext.flagBoolArray[3] = this.langFlag == 1;
            this.inputLang = 1;
            this.setType((byte)17);
            break;
         case 10: 
            this.setType((byte)33);
            this.inputLang = 1;
            this.rememberType();
            this.lastType = 0;
            break;
         case 11: 
            this.setType((byte)33);
            this.inputLang = 2;
            this.rememberType();
            this.lastType = 0;
            break;
         case 12: 
            this.setType((byte)37);
            this.rememberType();
            this.lastType = 0;
            this.inputLang = 1;
            break;
         case 13: 
            this.setType((byte)36);
            this.rememberType();
            this.lastType = 0;
            this.inputLang = 2;
            break;
         case 16: 
            this.setType((byte)38);
            this.inputLang = 2;
            this.rememberType();
            this.lastType = 0;
            break;
         case 17: 
            this.setType((byte)39);
            this.inputLang = 2;
            this.rememberType();
            this.lastType = 0;
            break;
         default: 
            break;
         }
      }

      AppContext.imeService.checkNeedReloadSkin(oldLang, this.inputLang);
   }

   public byte getTypeFlag() {
      // Like getType, it reports 0 while the layout is busy.
      return AppContext.isLayoutBusy()?0:this.subType;
   }

   public byte getType() {
      return AppContext.isLayoutBusy()?0:this.type;
   }

   public static final byte toByteValue(int value) {
      // A narrowing cast; e.g. 260 becomes 4.
      return (byte)value;
   }

   public static final byte toByteIndex(int value) {
      return (byte)value;
   }

   /** Leaves any temporary state (a panel or mode shown over the current type). */
   public final void reset() {
      this.tempState = 0;
   }

   public final void setPadMode(boolean pad) {
      this.padMode = pad;
   }

   public final boolean isPadMode() {
      return this.padMode;
   }

   public final int getPendingCount() {
      return this.pendingCount;
   }

   public final void clearCandidates() {
      // The selected index resets together with the pending count.
      this.pendingCount = 0;
      this.candidateIndex = 0;
   }

   /** True between onStartInputView and onFinishInputView. */
   public final boolean isActive() {
      return AppContext.imeService != null && AppContext.imeService.stateCollector.getSessionState().isActive();
   }

   /** The editor needs refreshing too when input is under way (not idle). */
   public final boolean needUpdateEdit() {
      return !this.isIdle();
   }

   /**
    * Whether a keyboard type is in force (not 0 while the layout is busy); the symbol group counts
    * only when allowSymbols is set.
    */
   public final boolean isAvailable(boolean allowSymbols) {
      return this.getType() != 0 && (allowSymbols || this.typeGroup != 48);
   }

   /**
    * Copies this state's type, languages and hardware keyboard kind into target (the controller's
    * copy) and saves the type settings.
    */
   public final void syncState(InputState target, Context context) {
      // Skips a null target or itself. setType comes last so the target's group and subType are
      // rederived from the copied type. saveSettings still runs on this state without saving the
      // group.
      if (target != null && target != this) {
         target.lastType = this.lastType;
         target.defaultType = this.defaultType;
         target.langFlag = this.langFlag;
         target.inputLang = this.inputLang;
         target.hardKeyboardType = this.hardKeyboardType;
         target.setType(this.type);
      }
      this.saveSettings(false, context);
   }
}
