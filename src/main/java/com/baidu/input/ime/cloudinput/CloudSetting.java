/*
 * Supplies the parameters of one cloud input request, which the caller reads through the get_
 * methods after setting mode, trigger level, delay, check id and the associate string. The input
 * type and compression flags depend on the current IME type from the service state, and a failed
 * read counts as type 0. Modes 3, 4 and 5 fix the input type, and mode 2 uses a request-type rule.
 * The other getters return constant counts and encoding flags.
 */
package com.baidu.input.ime.cloudinput;

import com.baidu.ImeSettings;
import com.baidu.InputCoreManager;

public class CloudSetting {
  private final int firstPreset = 0;
  private final int secondPreset = 1;
  private final int thirdPreset = 2;

  public int requsetType;

  private final int fourthPreset = 0;
  private final int fifthPreset = 1;

  public static final byte BEFORE_CURSOR_TEXT_COUNT = 15; // 光标前单词数
  public static final byte START_TYPE_NORMAL = 0;         // 正常启动
  public static final byte START_TYPE_SHOW_KEYBOARD = 1;  // 键盘切换启动
  public static final byte START_TYPE_SUBMIT_WORD = 2;    // 出词启动
  public static final byte START_TYPE_HW = 3;             // 手写启动
  public static final byte START_TYPE_DELETE = 4;         // 退格启动

  public static final byte NET_TYPE_NORMAL = 1;
  public static final byte NET_TYPE_SUG = 2;
  public static final byte NET_TYPE_CARD = 3;
  public static final byte NET_TYPE_SEARCH = 4;
  public static final byte NET_TYPE_AI_REPLY = 5;   // AI回复

  private int cloudDelay = 0; // 云输入延时 默认0
  private String lianUni; // 联想长串

  public static final int TRIGGER_LEVEL_NORMAL = 1;
  public static final int TRIGGER_LEVEL_FORCE = 2;
  private int triggerLevel = TRIGGER_LEVEL_NORMAL;
  private int checkId;
  private int mode;

  public void setTriggerLevel(int level) {
    this.triggerLevel = level;
  }

  public void setCloudDelay(int delay) {
    this.cloudDelay = delay;
  }

  /**
   * Other modes fall back on the IME type. 36 or 37 gives 4, and 33 gives 3 with the English
   * option, else 2 when langFlag is 1, else 0. Any other IME type gives 0.
   */
  public char get_input_type() {
    char inputType = 0;
    byte curImeType = 0;
    try {
      curImeType = InputCoreManager.imeService.imeState.getType();
    } catch (Exception e) {
    }
    if (mode == 2) {
      inputType = resolveRequestType(curImeType);
    } else if (mode == 4) {
      inputType = 102;
    } else if (mode == 3) {
      inputType = 7;
    } else if (mode == 5) {
      inputType = 202;
    } else {
      if (curImeType == 36
          || curImeType == 37) {
        inputType = 4;
      } else if (curImeType == 33) {
        if (ImeSettings.englishOption) {
          inputType = 3;
        }
        else if (InputCoreManager.imeService.imeState.langFlag == 1) {
          inputType = 2;
        }
      }
    }
    return inputType;
  }

  /**
   * Only requsetType 0 with IME type 33 chooses 11, 8 or 9 by the English and language checks; any
   * other case gives 10.
   */
  private char resolveRequestType(int curImeType) {
    char inputType;
    if (requsetType == 0 && curImeType == 33) {
      if (ImeSettings.englishOption) {
        inputType = 11;
      } else if (InputCoreManager.imeService.imeState.langFlag == 1) {
        inputType = 8;
      } else {
        inputType = 9;
      }
    } else {
      inputType = 10;
    }
    return inputType;
  }

  /**
   * Gives 0 for IME types 36 and 37 and 1 otherwise, including when the type cannot be read.
   */
  public byte get_req_compress_type() {
    byte curImeType = 0;
    try {
      curImeType = InputCoreManager.imeService.imeState.getType();
    } catch (Exception e) {
    }
    return (curImeType == 36
        || curImeType == 37) ? (byte) 0 : 1;
  }

  /**
   * Gives 2 for IME types 36 and 37 and 0 otherwise.
   */
  public byte get_hw_block_compress_type() {
    byte curImeType = 0;
    try {
      curImeType = InputCoreManager.imeService.imeState.getType();
    } catch (Exception e) {
    }
    return curImeType == 36
        || curImeType == 37 ? (byte) 2 : 0;
  }

  /**
   * The char cast keeps only the low 16 bits, so 65537 becomes 1. Mode 2 uses the editor id, and a
   * missing service gives 0.
   */
  public char get_input_id() {
    int id;
    if (mode == 2) {
      id = CloudInfo.getEditorId();
    } else if (InputCoreManager.imeService == null) {
      id = 0;
    } else {
      id = InputCoreManager.imeService.fieldId;
    }
    return (char) id;
  }

  public int get_trigger_level() {
    return triggerLevel;
  }

  public String get_lian_uni() {
    return lianUni;
  }

  public void setCheckId(int checkId) {
    this.checkId = checkId;
  }

  public void setCloudMode(int mode){
    this.mode = mode;
  }

  public void setUnicode(String lianUni) {
    this.lianUni = lianUni;
  }

  public String getUnicode() {
    return lianUni;
  }

  /**
   * The suggestion source id is sent only in mode 3; every other mode sends 0.
   */
  public int get_sug_source_id() {
    return (mode == 3) ? SugAction.sourceId : 0;
  }

  public int get_yun_input_id(){
    return 0;
  }

  public int get_check_id() {
    return checkId;
  }

  public int getCloudMode() {
    return mode;
  }

  public char get_ret_cnt() {
    return 5;
  }

  public byte get_ret_compress_type() {
    return 1;
  }

  public byte get_req_encry_type() {
    return 1;
  }

  public byte get_ret_encry_type() {
    return 1;
  }
}
