package com.baidu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input_heisha.ImeService;

public class KeyboardPanel extends CandidateRenderer {
   protected static ComposingHelper imeState;
   protected static InputState inputSettings;
   protected static InputBuffer inputHelper;
   protected static CandidateManager candidateManager;
   protected static InputController keyContext;
   public static CandidateInfo touchKeyState;
   public static CandidateInfo keyDispatcher;
   protected static CandidateProvider cardState;
   public static short pressedKeyCode = 0;
   public static boolean mapLoaded = false;
   protected static byte[] letterHints;
   protected static int sampledColor = 0;
   private static boolean[] shengDigitAvailable;
   private static boolean[] yunDigitAvailable;
   protected byte touchMode = 0;
   protected int keyboardLevel;
   protected static int touchDownX = 0;
   protected static int touchDownY = 0;
   protected static int lastTouchX = 0;
   protected static int lastTouchY = 0;
   protected static Rect hitRect = new Rect();
   private static Point firstPoint = new Point();
   private static Point secondPoint = new Point();
   private static byte touchSlop = 0;
   private Rect textBounds;
   protected boolean initialized;
   public byte keyboardType;
   public CandidateList candidateList;
   public CandidateBar gestureHandler;
   public String[] primaryWords;
   public String[] secondaryWords;
   public boolean startedOnKey;
   public boolean startedOnGesture;
   public int popupX;
   public int popupY;
   public short activeKeyIndex;
   public boolean multiTouchMode;
   public int pointerIndex;
   protected boolean capsLockEnabled;
   protected boolean numericMode;
   protected boolean fullKeyMode;
   protected CandidateItem pressedKey;
   private KeyboardPanel.OnLongPressListener longPressListener;
   private Handler mainHandler;
   private KeyboardPanel.LongPressTask longPressTask;
   private boolean longPressFired;
   private KeyboardPanel.OnHoldListener holdListener;
   private Handler holdHandler;
   private KeyboardPanel.HoldTask holdTask;
   private boolean holdFired;
   private short subKeyIndex;
   private int moveCount;
   private long prevMoveTime;
   private long lastMoveTime;
   private long touchDownTime;
   private short primaryKeyIndex;
   private short secondaryKeyIndex;
   private Paint paint;
   private int drawLayer;

   protected KeyboardPanel() {
      this.initialized = false;
      this.keyboardType = 14;
   }

   public KeyboardPanel(byte type) {
      this.keyboardType = type;
      this.initialized = false;
      byte layoutType = resolveLayout(type);
      if (type == 0) {
         ExtraKeyMap.setMode(layoutType, imeState.keymapFlag);
      }

      if (layoutType != '\'') {
         ExtraKeyMap.preload(layoutType);
      }

      this.applyKeymap(layoutType);
   }

   /** Tells the engine that the key with this code sits in key slot index of the panel. */
   protected final void bindKeyMap(int keyCode, byte index) {
      InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) index);
   }

   /** Whether the panel may be dragged by its keys; panels that allow it say so. */
   public boolean isDragEnabled() {
      return false;
   }

   public static byte resolveLayout(byte keyboardType) {
      return InputControllers.getActiveController().mapKeyCode(keyboardType);
   }

   public static final void bindServices(ImeService service) {
      inputSettings = service.imeState;
      imeState = service.imeFlags;
      keyContext = service.imeController;
      inputHelper = ImeService.spTableManager;
      candidateManager = keyContext.getCandidateManager();
      cardState = keyContext.getCandidateSource();
      touchKeyState = keyContext.currentKey;
      keyDispatcher = keyContext.currentKey2;
   }

   public static final void refreshHotLetters() {
      if(letterHints != null) {
         InputCoreManager.inputCore.PlGetHotLetter(letterHints);
         if(!ImeSettings.enableNumericKeys) {
            letterHints[26] = 1;
         }

      }
   }

   public static final void setLetterHints(byte[] hints) {
      if(hints != null) {
         if(letterHints == null) {
            letterHints = new byte[27];
         }

         if(letterHints.length == hints.length) {
            for(int i = 0; i < hints.length; ++i) {
               letterHints[i] = hints[i];
            }
         }

         if(!ImeSettings.enableNumericKeys) {
            letterHints[26] = 1;
         }

      }
   }

   public static final void resetLetterHints() {
      if(letterHints != null) {
         byte i = 0;

         while(true) {
            if(i >= 27) {
               break;
            }

            letterHints[i] = 1;
            ++i;
         }
      }

      mapLoaded = false;
   }

   private void clearPanelState() {
      if(this.colorInfo != null && this.gestureHandler != null){
          this.gestureHandler.resetState(true);
      }
   }

   public void init() {
      super.setVisible(true);
      this.cancelTouch();
      CandidateShowEvent.obtain().sendToTarget();
      clearPanelState();
      this.setReady((boolean)(ImeSettings.enableFloat && this.keyboardType == 11));
      this.capsLockEnabled = false;
      this.primaryWords = null;
      this.secondaryWords = null;
      this.startedOnKey = false;
      this.startedOnGesture = false;
      if(!inputSettings.hasTempState()) {
         this.fullKeyMode = false;
      }

      imeState.setScreen(InputCoreManager.isPortrait, this.styleInfo == null?null:this.styleInfo.flags);
      if(this.isAutoHeight()) {
         InputCoreManager.cachedShortR = (short)this.layoutInfo.bounds.height();
      }

      if(ImeSettings.enableCandidateLevel) {
         this.keyboardLevel = 0;
         ColorEntry entry = null;
         if(this.layoutInfo.startAnimation != null) {
            entry = this.layoutInfo.startAnimation.getColorEntry();
         }

         if(entry != null) {
            if(KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag((short)64)) {
               this.keyboardLevel = KeyMapSkin.defaultStyle.defaultColor;
            } else {
               this.keyboardLevel = entry.color;
            }
         }

         KeyLevelManager.setLevel(this.keyboardLevel);
      }

      imeState.setIconInfo(this.iconInfo);
      if(this.textInfo == null) {
         SkinManager.getSettings().setMode((byte)0);
         SkinManager.getSettings().setScrollEnabled(false);
      } else {
         String[] entries = ListStore.loadEntries((byte)inputSettings.typeGroup);
         if(entries != null && (entries.length == 1 && !entries[0].trim().equals("") || entries.length > 1)) {
            this.secondaryWords = entries;
            this.primaryWords = entries;
         } else {
            this.primaryWords = this.textInfo.primaryWords;
            this.secondaryWords = this.textInfo.secondaryWords;
         }

         if(this.candidateList == null) {
            this.candidateList = new CandidateList();
         }

         this.candidateList.bind(this.textInfo);
         SkinManager.getSettings().setHeight((short)this.candidateList.height);
         this.candidateList.reset();
         switch(this.textInfo.mode) {
         case 0:
            SkinManager.getSettings().setMode((byte)1);
            SkinManager.getSettings().setScrollEnabled(true);
            break;
         case 1:
            SkinManager.getSettings().setMode((byte)1);
            SkinManager.getSettings().setScrollEnabled(false);
            break;
         case 2:
            SkinManager.getSettings().setMode((byte)2);
            SkinManager.getSettings().setScrollEnabled(true);
            break;
         case 3:
            SkinManager.getSettings().setMode((byte)2);
            SkinManager.getSettings().setScrollEnabled(false);
         }
      }

      if(this.paletteInfo == null) {
         imeState.paletteEnabled = false;
      } else {
         imeState.paletteEnabled = true;
         InputCoreManager.paletteInfo = this.paletteInfo;
      }

      if(imeState.resetOnInit) {
         touchDownX = 0;
         touchDownY = 0;
         lastTouchX = 0;
         lastTouchY = 0;
      }

      this.multiTouchMode = false;
      this.pointerIndex = 0;
      this.tempRect = new Rect();
      this.textBounds = new Rect();
      InputCoreManager.flagBoolArray[7] = false;
      InputCoreManager.flagBoolArray[8] = false;
      touchSlop = InputCoreManager.byteBd;
      this.numericMode = inputSettings.type == 33 && ImeSettings.enableNumericKeys && !inputSettings.hasTempState();
      if((shengDigitAvailable == null || InputCoreManager.flagBH) && InputCoreManager.flagAz && this.numericMode && inputSettings.inputLang == 1) {
         InputCoreManager.flagBH = false;
         byte[] mapBuffer = new byte[128];
         shengDigitAvailable = new boolean[10];
         yunDigitAvailable = new boolean[10];

         // Record which digit keys carry an initial (sheng) or final (yun) mapping
         for(int digit = 48; digit < 58; digit++) {
            byte keyCode = (byte)digit;
            if(InputCoreManager.inputCore.PlGetSPMapSheng(keyCode, mapBuffer) > 0) {
               shengDigitAvailable[digit - 48] = true;
            }

            if(InputCoreManager.inputCore.PlGetSPMapYun(keyCode, mapBuffer) > 0) {
               yunDigitAvailable[digit - 48] = true;
            }
         }
      }

      byte displayMode = ExtraKeyMap.getLoader(this.skinType).getDisplayMode(this.skinType);
      if(displayMode > 0) {
         int drawHeight = InputCoreManager.cachedShortR;
         if(SkinManager.getSettings().isScaled()) {
            drawHeight = LayoutConfigHelper.scaleHeight(displayMode, drawHeight);
         }

         ExtraKeyMap.getLoader(this.skinType).drawPanelHeight(displayMode, drawHeight);
      }

      if(displayMode == 2 && SkinManager.getSettings().getLevel() == 2) {
         int panelOffset = ExtraKeyMap.getLoader(this.skinType).getPanelOffset(true);
         if(panelOffset > 0) {
            KeyMapSkin.bitmapOffset = panelOffset;
         }
      }

      if(KeyMapSkin.cssLoader.fontFace == null) {
         ColorEntry.setTypeface(FontUtils.getCurrentTypeface());
      }

      inputSettings.isFlagged = false;
      this.mainHandler = new Handler();
      this.holdHandler = new Handler();
      this.resetCandidates();
      this.initialized = true;
   }

   @Override
   protected void bindData(KeyMapSkin data) {
      super.bindData(data);
      // The candidate bar's handler follows the bound keymap's candidate info.
      this.updateGestureHandler();
   }

   public void updateGestureHandler() {
      if(this.colorInfo == null) {
         imeState.gestureEnabled = false;
      } else {
         imeState.gestureEnabled = true;
         if(this.gestureHandler == null) {
            switch(this.colorInfo.stateCode) {
            case 0:
               if(inputSettings.type == 50) {
                  this.gestureHandler = new EmojiCategoryBar();
               } else {
                  this.gestureHandler = new DefaultModeView();
               }
               break;
            case 1:
            case 3:
               if(InputControllers.isSubtypeActive()) {
                  if(inputSettings.type == 50) {
                     this.gestureHandler = new EmojiCategoryBar();
                  } else {
                     this.gestureHandler = new ThreeWordSuggestionView();
                  }
               } else if(inputSettings.getTypeFlag() != 2 && inputSettings.getTypeFlag() != 1) {
                  if(inputSettings.type == 50) {
                     this.gestureHandler = new EmojiCategoryBar();
                  } else {
                     this.gestureHandler = new SwipeSuggestionView();
                  }
               } else {
                  this.gestureHandler = new EmojiGestureHandler(false);
               }
               break;
            default:
               if(InputControllers.isSubtypeActive()) {
                  if(inputSettings.type == 50) {
                     this.gestureHandler = new EmojiCategoryBar();
                  } else {
                     this.gestureHandler = new ThreeWordSuggestionView();
                  }
               } else if(inputSettings.getTypeFlag() != 2 && inputSettings.getTypeFlag() != 1) {
                  if(inputSettings.type == 50) {
                     this.gestureHandler = new EmojiCategoryBar();
                  } else {
                     this.gestureHandler = new SwipeSuggestionView();
                  }
               } else {
                  this.gestureHandler = new EmojiGestureHandler(true);
               }
               break;
            }
         }

         this.gestureHandler.setMinOffset(ExtraKeyMap.getLoader(this.skinType).minOffset);
         this.gestureHandler.bind(this.colorInfo);
      }

   }

   public void clean() {
      super.destroy();
      EventBus.getDefault().unsubscribe(this, KeyboardEvent.class);
      this.initialized = false;
      this.candidateList = null;
      this.primaryWords = null;
      this.secondaryWords = null;
      this.gestureHandler = null;
      this.activeKeyIndex = 0;
   }

   public final void captureKeyColor(byte pointerId) {
      if(this.candidates != null) {
         for(int index = this.candidateCount; index > 0; index--) {
            if(this.candidates[index] != null && pointerId == 3 && this.candidates[index].code == 116 && !this.candidates[index].drawBounds.isEmpty()) {
               int width = this.candidates[index].drawBounds.width();
               int height = this.candidates[index].drawBounds.height();
               Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas();
               canvas.setBitmap(bitmap);
               Paint paint = new SystemFontTextPaint();
               paint.setAntiAlias(true);
               canvas.translate(-this.candidates[index].drawBounds.left, -this.candidates[index].drawBounds.top);
               this.candidates[index].drawItem(canvas, paint, 0, new Rect(), this.isReady());
               sampledColor = bitmap.getPixel(width / 2, height / 2);
               return;
            }
         }
      }
   }

   public final int findKeyIndex(byte pointerId, int eventType) {
      if (candidates == null) {
         return -1;
      }

      int index = this.candidateCount;
      while (index > 0) {
         if (candidates[index] != null) {
            int value = -1;

            switch(pointerId) {
            case 0:
               value = candidates[index].codeA;
               break;
            case 1:
               value = candidates[index].codeC;
               break;
            case 2:
               value = candidates[index].code;
               break;
            case 3:
               value = candidates[index].codeD;
               break;
            case 4:
               value = candidates[index].codeB;
            }

            if(eventType == value) {
               return index;
            }
         }

         index--;
         index = (short)index;
      }

      return -1;
   }

   public final void clearHotLetters() {
      this.setReady(false);
      mapLoaded = false;
      letterHints = null;
   }

   public final void onTouchDown(int x, int y) {
      if(this.initialized) {
         touchDownX = x;
         touchDownY = y;
         lastTouchX = x;
         lastTouchY = y;
         this.longPressFired = false;
         this.moveCount = 0;
         InputCoreManager.flagAA = false;
         if(this.gestureHandler != null) {
            CandidateBar.resetScroll();
         }

         if(this.multiTouchMode) {
            this.startedOnKey = false;
            this.startedOnGesture = false;
            if(this.candidateList != null) {
               this.candidateList.reset();
            }
         } else {
            this.startedOnKey = this.isCandidateHit(x, y);
            this.startedOnGesture = this.isGestureStart(x, y);
            if(this.longPressTask == null) {
               this.longPressTask = new KeyboardPanel.LongPressTask();
            }

            this.longPressTask.setPosition(x, y);
            this.mainHandler.postDelayed(this.longPressTask, ViewConfiguration.getLongPressTimeout());
         }

         if(this.startedOnKey) {
            this.candidateList.onTouchDown(x, y);
         } else {
            this.updateActiveKey(false);
         }

         if(imeState.popupEnabled && this.activeKeyIndex > 0 && touchKeyState.code != 0) {
            this.popupX = this.candidates[this.activeKeyIndex].drawBounds.centerX();
            this.popupY = this.candidates[this.activeKeyIndex].drawBounds.top;
         }

         this.onTouchStarted();
         this.touchDownTime = System.currentTimeMillis();
         this.prevMoveTime = 0L;
         this.lastMoveTime = 0L;
      }
   }

   public final void onTouchMove(int x, int y, int touchCount) {
      if(this.initialized) {
         this.mainHandler.removeCallbacks(this.longPressTask);
         if(InputCoreManager.flagAA) {
            this.cancelTouch();
            touchKeyState.reset();
         } else {
            if(this.multiTouchMode) {
               this.moveCount = 0;
            } else if(this.moveCount < 10000) {
               this.moveCount += 1;
               this.moveCount += touchCount;
            }

            boolean refreshKey = true;
            if(this.startedOnKey) {
               this.candidateList.onScroll(touchDownX, touchDownY, x, y);
               touchDownX = x;
               touchDownY = y;
               touchKeyState.reset();
               if(this.activeKeyIndex > 0) {
                  this.activeKeyIndex = 0;
                  imeState.keyPressed = false;
               }

               this.prevMoveTime = this.lastMoveTime;
               this.lastMoveTime = System.currentTimeMillis();
            } else if(this.startedOnGesture) {
               if(Math.abs(y - touchDownY) - Math.abs(x - touchDownX) > InputCoreManager.stateByteK || inputSettings.type == 50) {
                  this.onSwipe(touchDownX, touchDownY, x, y);
                  touchKeyState.reset();
                  if(this.activeKeyIndex > 0) {
                     this.activeKeyIndex = 0;
                     imeState.keyPressed = false;
                  }
               }

               touchDownX = x;
               touchDownY = y;
            } else {
               touchDownX = x;
               touchDownY = y;
               if(!this.multiTouchMode && this.activeKeyIndex > 0 && this.candidates[this.activeKeyIndex].isHighlighted) {
                  if(!inputSettings.isFlagged || (this.candidates[this.activeKeyIndex].code & 16711680) != 0) {
                     touchKeyState.index = this.activeKeyIndex;
                     byte direction = this.computeSwipeDirection();
                     this.fillKeyEvent(this.activeKeyIndex, direction);
                     refreshKey = false;
                  }
               }

               if(refreshKey) {
                  this.updateActiveKey(false);
                  if(this.activeKeyIndex <= 0) {
                     touchKeyState.reset();
                  }
               }

               if(this.activeKeyIndex > 0 && touchKeyState.code != 0) {
                  this.popupX = this.candidates[this.activeKeyIndex].drawBounds.centerX();
                  if(touchKeyState.action == 0) {
                     this.popupY = y - this.candidates[this.activeKeyIndex].drawBounds.height();
                  } else {
                     this.popupY = this.candidates[this.activeKeyIndex].drawBounds.top;
                  }
               }

               this.onTouchChanged();
               return;
            }

         }
      }
   }

   protected boolean hasSwipeSupport() {
      return ImeSettings.swipeType > 0;
   }

   public final void onTouchUp(int x, int y) {
      if (initialized) {
         mainHandler.removeCallbacks(longPressTask);

         if (longPressFired) {
            return;
         }

         if(this.isBlocked()) {
            return;
         }

         boolean embedScrolling = false;
         if (hasSwipeSupport() && moveCount > 1 && inputSettings.isIdle()) {
            moveCount = 0;
            int deltaY = Math.abs(lastTouchY - y);
            int deltaX = Math.abs(lastTouchX - x);
            // A fast, mostly horizontal swipe is treated as a fling
            if (deltaX >= deltaY << 1) {
               int duration = 0;
               if (deltaX > InputCoreManager.shortBe) {
                  duration = 271 << (deltaX - InputCoreManager.shortBe << 3) / InputCoreManager.screenWidth;
               }

               if (System.currentTimeMillis() - touchDownTime < duration) {
                  InputCoreManager.coreSettings.sendKeyEvent((short) 140);
                  if (lastTouchX > x) {
                     int nav = 105;
                     if (ImeSettings.swipeType == 2) {
                        KeyboardSwitchState.setPopupMode(KeyboardSwitchState.isEnabledFor(1) ? 2 : 1);
                     } else {
                        nav = 108;
                     }
                     keyDispatcher.emitCode(nav);
                     imeState.flingDirection = -1;
                     lastTouchX = x;
                     lastTouchY = y;
                     InputCoreManager.flagAA = true;
                     embedScrolling = true;
                  } else if (lastTouchX < x) {
                     int nav = 105;
                     if (ImeSettings.swipeType == 2) {
                        KeyboardSwitchState.setPopupMode(KeyboardSwitchState.isEnabledFor(1) ? 2 : 1);
                     } else {
                        nav = 108;
                     }
                     keyDispatcher.emitCode(nav);
                     imeState.flingDirection = 1;
                     lastTouchX = x;
                     lastTouchY = y;
                     InputCoreManager.flagAA = true;
                     embedScrolling = true;
                  }
               }
            }
         }

         touchDownX = x;
         touchDownY = y;
         if (embedScrolling) {
            this.cancelTouch();
            if (this.candidateList != null) {
               this.candidateList.clearPressed();
            }

            touchKeyState.reset();
            return;
         }

         if (!InputCoreManager.flagAA) {
            if (touchKeyState.code == 0 && startedOnKey) {
               cancelTouch();
               if (prevMoveTime == 0L) {
                  prevMoveTime = touchDownTime;
               }

               int selIndex = candidateList.getSelectedIndex();
               candidateList.onTouchRelease(x, y);
               candidateList.startFling(System.currentTimeMillis() - prevMoveTime);
               if (candidateList.isScrolling()) {
                  imeState.setMode((byte) 3, true);
               }

               if (candidateList.isTouchActive()) {
                  candidateList.setSelectedIndex(selIndex);
               } else {
                  candidateList.setCenterMode(false);
                  int newIndex = candidateList.getSelectedIndex();
                  boolean selChanged = selIndex != newIndex;
                  boolean inBounds = this.isWithinTouchSlop(x, y);
                  boolean onHead = this.isCandidateHit(x, y);

                  switch(candidateList.handleKey(newIndex, onHead, touchKeyState, inBounds)) {
                  case 2:
                  case 3:
                     if (selChanged) {
                        onCandidateSelected(newIndex);
                     }
                     break;
                  case 4:
                     touchKeyState.emitCode(113);
                  }
               }
            } else {
               if(this.multiTouchMode) {
                  this.updateActiveKey(true);
                  if(this.activeKeyIndex <= 0) {
                     touchKeyState.reset();
                  }

                  if((touchKeyState.flags & 2) != 0) {
                     touchKeyState.flags ^= 1;
                  }
               } else {
                  this.cancelTouch();
               }

               if(touchKeyState.code != 0) {
                  if(InputCoreManager.flagAz && this.numericMode && inputSettings.inputLang == 1 && touchKeyState.code >= 97 && touchKeyState.code <= 122 && touchKeyState.action != 2) {
                     touchKeyState.reset();
                  }

                  if(this.multiTouchMode) {
                     if(touchKeyState.code != 983050 && touchKeyState.code != 983051) {
                        if(this.primaryKeyIndex > 0 && this.candidates[this.primaryKeyIndex] != null && this.candidates[this.primaryKeyIndex].code != 983050 && this.candidates[this.primaryKeyIndex].code != 983051 && ((touchKeyState.code & 983040) != 0 || (this.candidates[this.primaryKeyIndex].code & 983040) != 0)) {
                           touchKeyState.reset();
                        }
                     } else {
                        touchKeyState.reset();
                     }
                  }
               }
            }

            if(touchKeyState.code != 0 && (this.multiTouchMode || (touchKeyState.flags & 2) == 0)) {
               keyDispatcher.copyFrom(touchKeyState);
               if(this.numericMode) {
                  keyDispatcher.keyText = inputHelper.buildKeyText(keyDispatcher.hasPair, this.candidates[keyDispatcher.index], keyDispatcher.code);
               }

               if(keyDispatcher.code == 983066) {
                  InputCoreManager.updateCoreConfig(!InputCoreManager.flagBoolArray[5], inputSettings.isChineseMode());
               } else if(this.capsLockEnabled) {
                  this.onGestureMove(x, y);
               }
            }

            if(this.multiTouchMode) {
               this.activeKeyIndex = this.primaryKeyIndex;
               this.prepareKeyState();
               touchKeyState.touchX = firstPoint.x;
               touchKeyState.touchY = firstPoint.y;
               if((keyDispatcher.flags & 2) != 0) {
                  touchKeyState.flags |= 2;
               }

               if(imeState.popupEnabled && this.activeKeyIndex > 0 && touchKeyState.code != 0) {
                  this.popupX = this.candidates[this.activeKeyIndex].drawBounds.centerX();
                  this.popupY = this.candidates[this.activeKeyIndex].drawBounds.top;
               }
            }

            this.onRelease();
         } else {
            this.cancelTouch();
         }

         inputSettings.updateModeKey();
         if(this.primaryKeyIndex == 0) {
            touchKeyState.reset();
         }

         if(this.candidateList != null) {
            this.candidateList.clearPressed();
         }

         touchDownX = 0;
         touchDownY = 0;
         lastTouchX = 0;
         lastTouchY = 0;
         this.startedOnKey = false;
         this.startedOnGesture = false;
      }
   }

   public final boolean isVerticalSwipe(int x, int y) {
      return Math.abs(y - lastTouchY) - Math.abs(x - lastTouchX) > InputCoreManager.stateByteK;
   }

   public final boolean isWithinTouchSlop(int x, int y) {
      return Math.abs(x - lastTouchX) < touchSlop && Math.abs(y - lastTouchY) < touchSlop;
   }

   private int getKeyColor(CandidateItem item) {
      if(item != null && item.colorKeys != null && item.colorKeys.length > 0) {
         ColorEntry colorEntry = KeyMapSkin.cssLoader.getColorEntry(item.colorKeys[0].getKey());
         if(colorEntry != null) {
            return colorEntry.color;
         }
      }

      return HandWritingState.getCandidateColor();
   }

   public void drawKeyboard(Canvas canvas, Paint paintPool, int layerFlags, Rect maskRect) {
      if (initialized) {
         paint = paintPool;
         drawLayer = layerFlags;
         draw(canvas, maskRect);
         paint = null;
         drawLayer = 0;
      }
   }

   @Override
   protected void initState(RenderState rendererConfig) {
      rendererConfig.setOffsetX(drawLayer)
            .setPaint(this.paint)
            .setFocusIndex(primaryKeyIndex)
            .setHoverIndex(secondaryKeyIndex)
            .setSyncPair(false)
            .setKeyIndexTable(this.getLetterHints())
            .setVisible(ImeSettings.enableHighlight)
            .setOffsetY(KeyboardPanel.sampledColor);
   }

   @Override
   public boolean shouldDrawCandidate(int touchCount, CandidateItem item) {
      return item != null && item.code == 983118;
   }

   @Override
   public void onDrawBackground(Canvas canvas, Paint paint, int baseY, Rect clipRect) {
      drawSpecialLayer(canvas, paint);
      drawCustom(canvas, baseY);
   }

   @Override
   public void onDrawForeground(Canvas canvas, Paint paint, int pointerId, Rect clipRect) {
      int boundsHeight = this.layoutInfo.bounds.height();
      canvas.save();
      canvas.clipRect(InputCoreManager.keyboardLeft + pointerId, 0, pointerId + InputCoreManager.keyboardRight, boundsHeight);
   }

   @Override
   public void onDrawOverlay(Canvas canvas, Paint paint, int offset, Rect overlayRect) {
      if(this.candidateList != null && this.textInfo.mode < 2 && inputSettings.type != 50) {
         this.candidateList.drawWithOffset(canvas, offset, overlayRect);
      }

      canvas.restore();
   }

   @Override
   public void onCandidateDrawn(Canvas canvas, Paint paint, int visible, int overlayVisibility, CandidateItem item, CandidateItem span) {
      this.drawHintLabel(canvas, visible, item, paint);
      this.drawSpaceLabel(canvas, paint, visible, item);
      this.drawGestureHint(canvas, paint, item);
   }

   private byte[] getLetterHints() {
      if(this.isReady()) {
         byte[] hints = letterHints;
         if(hints != null) {
            return hints;
         }
      }

      return null;
   }

   private void drawSpecialLayer(Canvas targetCanvas, Paint paint) {
      if(InputCoreManager.imeService.softKeyboardView.isKeyEnabled(this.skinType, false) && this.skinType != 29 && this.skinType != '(' && this.skinType != '\'') {
         InputCoreManager.imeService.candidateView.candidatePainter.drawDecoration(targetCanvas, paint);
      }
   }

   private void drawSpaceLabel(Canvas canvas, Paint paint, int offset, CandidateItem item) {
      if(this.version > 0) {
         if(item.code == 983118) {
            Rect bounds = item.drawBounds;
            int color = paint.getColor();
            float textSize = paint.getTextSize();
            Paint.Align textAlign = paint.getTextAlign();
            paint.setAntiAlias(true);
            paint.setColor(this.getKeyColor(item));
            paint.setAlpha(127);
            String recModeName = HandWritingState.getRecModeName();
            if(InputCoreManager.imeService != null && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
               paint.setTextSize(9.0F * InputCoreManager.baseScale);
               paint.setTextAlign(Paint.Align.LEFT);
               canvas.drawText(" " + recModeName, bounds.left, bounds.centerY(), paint);
            } else if(InputCoreManager.stringBR.startsWith("en/")) {
               paint.setTextSize(9.0F * InputCoreManager.getFontSize());
               paint.setTextAlign(Paint.Align.LEFT);
               canvas.drawText(" " + recModeName, bounds.left, bounds.centerY(), paint);
            } else {
               paint.setTextSize(9.0F * InputCoreManager.getFontSize());
               paint.setTextAlign(Paint.Align.CENTER);
               canvas.drawText(recModeName, bounds.centerX(), bounds.centerY(), paint);
            }

            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setTextAlign(textAlign);
         }
      } else if(SkinManager.getSettings().isFlagOn()) {
         if(item.code == 983093) {
            Rect bounds = item.drawBounds;
            int color = paint.getColor();
            float textSize = paint.getTextSize();
            Paint.Align textAlign = paint.getTextAlign();
            paint.setAntiAlias(true);
            paint.setColor(HandWritingState.getCandidateColor());
            paint.setAlpha(127);
            paint.setTextSize(9.0F * InputCoreManager.getFontSize());
            String recModeName = HandWritingState.getRecModeName();
            int paddingLeft = (int)(10.0F * InputCoreManager.getFontSize());
            int paddingTop = (int)(10.0F * InputCoreManager.getFontSize());
            int textWidth = (int)paint.measureText(recModeName);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int textHeight = (int)(Math.ceil((double)(fontMetrics.descent - fontMetrics.top)) + 2.0D + (double)(InputCoreManager.stateByteK << 1));
            this.textBounds.set(bounds.left + paddingLeft, bounds.top + paddingTop, bounds.left + paddingLeft + textWidth, bounds.top + paddingTop + textHeight);
            if(InputCoreManager.stringBR.startsWith("en/")) {
               paint.setTextAlign(Paint.Align.LEFT);
               canvas.drawText("  " + recModeName, (float)this.textBounds.centerX() + paint.getTextSize(), this.textBounds.centerY(), paint);
            } else {
               paint.setTextAlign(Paint.Align.CENTER);
               canvas.drawText(recModeName, this.textBounds.centerX(), this.textBounds.centerY(), paint);
            }

            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setTextAlign(textAlign);
         }
      }

   }

   private void drawGestureHint(Canvas canvas, Paint paint, CandidateItem item) {
      if(InputCoreManager.imeService.softKeyboardView.isPopupAllowed(item, this.isComposing())) {
         CandidateBar handler = this.gestureHandler;
         if(handler != null && handler.normalColor != 0) {
            item.drawItem(canvas, paint, this.gestureHandler.normalColor, true, this.skinType);
         }
      }

   }

   public final void setCandidates(String[] words) {
      CandidateList list = this.candidateList;
      if(list != null) {
         if(words == null) {
            boolean tagsValid = false;
            if(this.keyboardType != 14) {
               tagsValid = true;
            }

            if(tagsValid) {
               tagsValid = CandidateList.isValidTagList(this.secondaryWords);
            }

            this.candidateList.setCandidates(this.primaryWords, tagsValid);
            this.candidateList.setTags(this.secondaryWords, tagsValid);
            this.candidateList.listMode = 0;
            this.candidateList.reset();
         } else {
            list.updateItems(inputSettings, words);
         }

      }
   }

   /** Ends the drag-to-move-cursor mode: the cursor stays where it was moved and the touch is reset. */
   protected final void stopCursorMoving() {
      imeState.cursorMoving = false;
      resetTouchState();
   }

   public final void resetTouchState() {
      this.cancelTouch();
      touchDownX = 0;
      touchDownY = 0;
      lastTouchX = 0;
      lastTouchY = 0;
      touchKeyState.reset();
      keyDispatcher.reset();
   }

   public void applyKeymap(byte skinType) {
      super.create(ExtraKeyMap.getLoader(skinType));
   }

   public final boolean isActiveKeyToggle() {
      return this.activeKeyIndex > 0?this.candidates[this.activeKeyIndex].isHighlighted:false;
   }

   protected void resetCandidates() {
      this.setCandidates((String[])null);
   }

   public final void cancelTouch() {
      this.updateKeyState(this.primaryKeyIndex, (byte)0);
      if(this.secondaryKeyIndex != this.primaryKeyIndex) {
         this.updateKeyState(this.secondaryKeyIndex, (byte)0);
      }

      this.activeKeyIndex = 0;
      this.primaryKeyIndex = 0;
      this.secondaryKeyIndex = 0;
      firstPoint.set(0, 0);
      secondPoint.set(0, 0);
   }

   private final void updateActiveKey(boolean release) {
      int pressedIndex = this.findKeyAt(touchDownX, touchDownY);
      this.activeKeyIndex = (short)pressedIndex;
      short pairedIndex = 0;
      if(this.multiTouchMode) {
         if(this.pointerIndex == 1) {
            pairedIndex = this.secondaryKeyIndex;
         } else {
            pairedIndex = this.primaryKeyIndex;
         }
      }

      if(release) {
         if(this.activeKeyIndex == this.primaryKeyIndex) {
            this.updateKeyState(this.primaryKeyIndex, (byte)2);
            this.primaryKeyIndex = this.secondaryKeyIndex;
            firstPoint.set(secondPoint.x, secondPoint.y);
         }

         this.updateKeyState(this.secondaryKeyIndex, (byte)2);
         this.secondaryKeyIndex = 0;
         secondPoint.set(0, 0);
      } else {
         short oldKeyIndex;
         if(this.multiTouchMode) {
            if(this.pointerIndex == 1) {
               oldKeyIndex = this.primaryKeyIndex;
               this.primaryKeyIndex = this.activeKeyIndex;
               firstPoint.set(touchDownX, touchDownY);
            } else {
               oldKeyIndex = this.secondaryKeyIndex;
               this.secondaryKeyIndex = this.activeKeyIndex;
               secondPoint.set(touchDownX, touchDownY);
            }
         } else {
            oldKeyIndex = this.primaryKeyIndex;
            this.primaryKeyIndex = this.activeKeyIndex;
            firstPoint.set(touchDownX, touchDownY);
         }

         if(oldKeyIndex != this.activeKeyIndex) {
            this.updateKeyState(this.activeKeyIndex, (byte)1);
            if(oldKeyIndex != 0) {
               this.updateKeyState(oldKeyIndex, (byte)3);
            }
         }
      }

      if(pressedIndex > 0 && pressedIndex <= this.candidateCount) {
         InputCoreManager.cachedRect = new Rect(this.candidates[this.activeKeyIndex].drawBounds);
         InputCoreManager.flagAJ = false;
      }

      this.subKeyIndex = 0;
      this.prepareKeyState();
      touchKeyState.touchX = touchDownX;
      touchKeyState.touchY = touchDownY;
      if(this.multiTouchMode && pairedIndex > 0 && this.candidates[pairedIndex] != null && (this.candidates[pairedIndex].code == 983050 || this.candidates[pairedIndex].code == 983051)) {
         touchKeyState.flags |= 2;
      }

   }

   protected int findKeyAt(int x, int y) {
      this.setHitRect(x, y);
      int index = this.candidateCount;
      int matchIndex = 0;
      int maxArea = 0;

      while(index > 0) {
         if(this.candidates[index] != null && this.candidates[index].code != 983093 && this.candidates[index].isEnabled()) {
            this.tempRect.set(this.candidates[index].hitBox);
            // Letter keys grow or shrink their hit area according to the hot-letter hints
            if(this.isReady() && letterHints != null) {
               int letter = this.candidates[index].code - 97;
               if(letter >= 0 && letter < 26) {
                  switch(letterHints[letter]) {
                  case 0:
                     this.tempRect.left += InputCoreManager.stateByteK;
                     this.tempRect.right -= InputCoreManager.stateByteK;
                     this.tempRect.top += InputCoreManager.stateByteK;
                     this.tempRect.bottom -= InputCoreManager.stateByteK;
                     break;
                  case 1:
                  default:
                     break;
                  case 2:
                     this.tempRect.left -= InputCoreManager.stateByteK;
                     this.tempRect.right += InputCoreManager.stateByteK;
                     this.tempRect.top -= InputCoreManager.stateByteK;
                     this.tempRect.bottom += InputCoreManager.stateByteK;
                     break;
                  case 3:
                     this.tempRect.left -= InputCoreManager.stateByteK + 1;
                     this.tempRect.right += InputCoreManager.stateByteK + 1;
                     this.tempRect.top -= InputCoreManager.stateByteK + 1;
                     this.tempRect.bottom += InputCoreManager.stateByteK + 1;
                  }
               }
            }

            if(this.tempRect.intersect(hitRect)) {
               int area = this.tempRect.width() * this.tempRect.height();
               if(area > maxArea) {
                  matchIndex = index;
                  maxArea = area;
               }
            }
         }

         --index;
         index = (short)index;
      }

      return matchIndex;
   }

   protected void setHitRect(int x, int y) {
      hitRect.left = x - touchSlop;
      hitRect.top = y - touchSlop;
      hitRect.right = x + touchSlop;
      hitRect.bottom = y + touchSlop;
   }

   protected void prepareKeyState() {
      if(this.activeKeyIndex > 0) {
         if(this.layoutInfo.endFrame > 0 && this.candidates[this.activeKeyIndex].hasExtra) {
            this.subKeyIndex = this.candidates[this.activeKeyIndex].getExtraIndex();
            if(this.subKeyIndex > this.layoutInfo.endFrame) {
               this.subKeyIndex = 0;
            }
         }

         if(inputSettings.tempState == 1) {
            int valueCode = this.subKeyIndex > 0 && this.keys2[this.subKeyIndex].code != 0?this.keys2[this.subKeyIndex].code:this.candidates[this.activeKeyIndex].code;
            if(valueCode == 983067) {
               this.activeKeyIndex = 0;
            }
         }
      }

      if(!InputCoreManager.flagBoolArray[1] && !InputCoreManager.flagBoolArray[2]) {
         if(inputSettings.typeGroup == 32 && InputCoreManager.flagBoolArray[14]) {
            touchKeyState.flags = 1;
         } else {
            touchKeyState.flags = 0;
         }
      } else {
         touchKeyState.flags = 1;
      }

      touchKeyState.action = 2;
      if(this.activeKeyIndex > 0) {
         this.fillKeyEvent(this.activeKeyIndex, (byte)2);
      }

   }

   protected byte computeSwipeDirection() {
      Rect hitBox = this.tempRect;
      hitBox.set(this.candidates[this.activeKeyIndex].hitBox);
      boolean needsVerticalBias = false;
      if(hitBox.contains(touchDownX, touchDownY)) {
         if(hitBox.bottom + 8 > this.layoutInfo.bounds.height()) {
            hitBox.bottom -= hitBox.height() >> 2;
            if(!hitBox.contains(touchDownX, touchDownY)) {
               needsVerticalBias = true;
            }
         }
      } else {
         needsVerticalBias = true;
      }

      byte swipeDirection = 2;
      if(needsVerticalBias) {
         // Slope of the touch point relative to the key centre, scaled by 256
         int angle;
         if(touchDownX == hitBox.centerX()) {
            angle = Math.abs(touchDownY - hitBox.centerY() << 8);
         } else {
            angle = Math.abs((touchDownY - hitBox.centerY() << 8) / (touchDownX - hitBox.centerX()));
         }

         int heightThreshold;
         if(inputSettings.inputLang == 2) {
            if(touchDownX < hitBox.centerX()) {
               if(angle < 208) {
                  if(touchDownX + (hitBox.width() >> 1) < lastTouchX) {
                     swipeDirection = 1;
                  }
               } else if(touchDownY > lastTouchY + (hitBox.height() >> 1)) {
                  swipeDirection = 4;
               } else if(touchDownY + (hitBox.height() >> 1) < lastTouchY) {
                  swipeDirection = 0;
               }
            } else if(angle < 208) {
               if(lastTouchX + (hitBox.width() >> 1) < touchDownX) {
                  swipeDirection = 3;
               }
            } else if(touchDownY > lastTouchY + (hitBox.height() >> 1)) {
               swipeDirection = 4;
            } else if(touchDownY + (hitBox.height() >> 1) < lastTouchY) {
               swipeDirection = 0;
            }
         } else {
            heightThreshold = (hitBox.height() << 8) / hitBox.width();
            if(touchDownX < hitBox.centerX()) {
               if(angle <= heightThreshold) {
                  if(touchDownX + (hitBox.width() >> 1) < lastTouchX) {
                     swipeDirection = 1;
                  }
               } else if(touchDownY > lastTouchY + (hitBox.height() >> 1)) {
                  swipeDirection = 4;
               } else if(touchDownY + (hitBox.height() >> 1) < lastTouchY) {
                  swipeDirection = 0;
               }
            } else if(angle <= heightThreshold) {
               if(lastTouchX + (hitBox.width() >> 1) < touchDownX) {
                  swipeDirection = 3;
               }
            } else if(touchDownY > lastTouchY + (hitBox.height() >> 1)) {
               swipeDirection = 4;
            } else if(touchDownY + (hitBox.height() >> 1) < lastTouchY) {
               swipeDirection = 0;
            }
         }
      }

      return swipeDirection;
   }

   public boolean isCandidateHit(int x, int y) {
      return this.candidateList != null && textInfo.mode < 2?this.candidateList.containsPoint(x, y):false;
   }

   private final void fillKeyEvent(short keyIndex, byte type) {
      touchKeyState.index = keyIndex;
      touchKeyState.action = type;
      touchKeyState.altCode = 0;
      char[] keyChars;
      if(this.subKeyIndex > 0) {
         if(this.keys2 == null || this.keys2[this.subKeyIndex] == null) {
            return;
         }

         keyChars = this.keys2[this.subKeyIndex].getChars(true);
      } else {
         keyChars = this.candidates[keyIndex].getChars(true);
      }

      touchKeyState.hasPair = this.fullKeyMode & type == 2 & (keyChars[17] > 0 || keyChars[16] > 0 && keyChars[18] <= 0) & this.candidates[keyIndex].outputCode > 0;
      if(touchKeyState.hasPair) {
         if(this.subKeyIndex > 0) {
            touchKeyState.code = this.keys2[this.subKeyIndex].outputCode;
         } else {
            touchKeyState.code = this.candidates[keyIndex].outputCode;
         }
      } else {
         if(InputCoreManager.flagAz && this.numericMode && inputSettings.inputLang == 1 && this.fullKeyMode && type == 2 && keyChars[0] >= 48 && keyChars[0] <= 57) {
            int digit = keyChars[0] - 48;
            if(InputCoreManager.flagBoolArray[4]) {
               if(shengDigitAvailable[digit] || yunDigitAvailable[digit]) {
                  touchKeyState.hasPair = true;
               }
            } else if(shengDigitAvailable[digit]) {
               touchKeyState.hasPair = true;
            }

            if(touchKeyState.hasPair) {
               touchKeyState.code = keyChars[0];
               return;
            }
         }

         CandidateItem candidate;
         if(this.subKeyIndex > 0) {
            candidate = this.keys2[this.subKeyIndex];
         } else {
            candidate = this.candidates[keyIndex];
         }

         touchKeyState.code = getKeyAction(candidate, type);
         int codeGroup = touchKeyState.code & 16711680;
         if(codeGroup != 65536 && codeGroup != 131072) {
            if(this.capsLockEnabled && touchKeyState.action != 2 && touchKeyState.code >= 65 && touchKeyState.code <= 90) {
               touchKeyState.code |= 0x80000;
            }
         } else {
            touchKeyState.altValue = candidate.getAltCode(type);
         }

         if(inputSettings.type == 34) {
            touchKeyState.altCode = touchKeyState.code;
         }
      }

   }

   public final boolean isPressedAny() {
      return this.secondaryKeyIndex != 0 || this.primaryKeyIndex != 0 || this.startedOnKey;
   }

	protected final void updateCoreKeyMap(int keyCode, int whichIndex) {
		synchronized (InputCoreManager.inputCore) {
			InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) keyCode);
			if (isAlphaNumeric((char) candidates[whichIndex].code)) {
				InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) candidates[whichIndex].code);
				if (inputSettings.typeGroup == 32 && inputSettings.inputLang == 1
						&& (char) candidates[whichIndex].code == '\'') {
					InputCoreManager.inputCore.PlSetKeyMap(candidates[whichIndex].code, (char) keyCode);
				}
			}
			if (isAlphaNumeric((char) candidates[whichIndex].codeA)) {
				InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) candidates[whichIndex].codeA);
			}
			if (isAlphaNumeric((char) candidates[whichIndex].codeD)) {
				InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) candidates[whichIndex].codeD);
			}
			if (isAlphaNumeric((char) candidates[whichIndex].codeB)) {
				InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) candidates[whichIndex].codeB);
			}
			if (isAlphaNumeric((char) candidates[whichIndex].codeC)) {
				InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) candidates[whichIndex].codeC);
			}
		}
	}

   public final CandidateItem getActiveKey() {
      if(this.activeKeyIndex > 0) {
         if(this.candidates[this.activeKeyIndex].hasExtra) {
            short subIndex = this.candidates[this.activeKeyIndex].getExtraIndex();
            if(subIndex > 0 && subIndex <= this.layoutInfo.endFrame) {
               return this.keys2[subIndex];
            }
         }

         return this.candidates[this.activeKeyIndex];
      } else {
         return null;
      }
   }

   protected int getActiveKeyIndex() {
      return this.activeKeyIndex;
   }

   public KeyMapSkin getNowKeymapLoader() {
      return ExtraKeyMap.getLoader(this.skinType);
   }

   private void updateKeyState(short keyIndex, byte state) {
      if(keyIndex > 0 && this.candidates != null && keyIndex < this.candidates.length) {
         CandidateItem item = this.candidates[keyIndex];
         if(item == null) {
            return;
         }

         if(item.code == 983095) {
            return;
         }

         SkinManager.getCache().load(this.layoutInfo);
         boolean applyState = true;
         if(state == 1 && !ImeSettings.enableHighlight) {
            applyState = false;
         }

         if(applyState) {
            item.applyState(state);
            if(item.isExtended()) {
               short extraIndex = item.getExtraIndex();
               if(extraIndex > 0 && extraIndex <= this.layoutInfo.endFrame && this.keys2 != null && extraIndex < this.keys2.length) {
                  CandidateItem subItem = this.keys2[extraIndex];
                  if(subItem != null) {
                     subItem.applyState(state);
                  }
               }
            }
         }

         return;
      }
   }

   public final AnimatedSprite getKeyRule(EventKey key) {
      return KeyMapSkin.layerLevel >= 1?null:(this.layoutInfo == null?null:this.layoutInfo.getAnimator(key));
   }

   public Rect getHitBounds() {
      if(this.candidates != null) {
         for(int i = 0; i < this.candidates.length; ++i) {
            CandidateItem item = this.candidates[i];
            int code = getKeyAction(item, (byte)2);
            if(item != null && code == 983076) {
               return new Rect(item.hitBox);
            }
         }
      }

      return null;
   }

   /** Bounds of the input-type key (function 3, labelled by the input mode), or null. */
   public Rect getInputTypeKeyRect() {
      return findKeyRect(983043);
   }

   /** Bounds of the language key (function 24, labelled by the language), or null. */
   public Rect getLanguageKeyRect() {
      return findKeyRect(983064);
   }

   private Rect findKeyRect(int keyCode) {
      if(this.candidates != null) {
         for(int i = 0; i < this.candidates.length; ++i) {
            CandidateItem item = this.candidates[i];
            if(item != null && getKeyAction(item, (byte)2) == keyCode) {
               return new Rect(item.hitBox);
            }
         }
      }

      return null;
   }

   public boolean onTouch(View view, AccessibilityHelper helper, MotionEvent event) {
      int action = event.getAction();
      int x = (int)event.getX();
      int y = (int)event.getY();
      switch(action) {
      case MotionEvent.ACTION_HOVER_MOVE:
         this.switchTouchMode(helper, event, this.classifyTouch(x, y));
         break;
      case MotionEvent.ACTION_HOVER_ENTER:
         this.holdFired = false;
         if(this.holdTask == null) {
            this.holdTask = new KeyboardPanel.HoldTask();
         }

         this.holdTask.setPosition(x, y);
         this.holdHandler.postDelayed(this.holdTask, ViewConfiguration.getLongPressTimeout());
         this.dispatchTouch(helper, event, this.classifyTouch(x, y));
         break;
      case MotionEvent.ACTION_HOVER_EXIT:
         this.holdHandler.removeCallbacks(this.holdTask);
         if(this.holdFired) {
            return true;
         }

         this.dispatchTouch(helper, event, this.classifyTouch(x, y));
         this.touchMode = 0;
      }

      return false;
   }

   protected byte classifyTouch(int x, int y) {
      return this.isCandidateHit(x, y)?(byte)1:(this.isGestureStart(x, y)?(byte)3:(byte)2);
   }

   protected void dispatchTouch(AccessibilityHelper listener, MotionEvent event, byte type) {
      switch(type) {
      case 1:
         this.handleCandidateTouch((AccessibilityHelper.ItemCallback)listener, event);
         break;
      case 2:
         this.handleKeyTouch((AccessibilityHelper.ResultCallback)listener, event);
         break;
      case 3:
         this.handleFlickEvent((AccessibilityHelper.CandidateCallback)listener, event);
      }

   }

   @TargetApi(14)
   protected void switchTouchMode(AccessibilityHelper listener, MotionEvent event, byte type) {
      if(this.touchMode != type) {
         MotionEvent exitEvent = HoverConverter.copy(event);
         exitEvent.setAction(10);
         this.dispatchTouch(listener, exitEvent, this.touchMode);
         exitEvent.setAction(9);
         this.dispatchTouch(listener, exitEvent, type);
         exitEvent.recycle();
         this.touchMode = type;
      }

      this.dispatchTouch(listener, event, type);
   }

   protected void handleCandidateTouch(AccessibilityHelper.ItemCallback listener, MotionEvent event) {
      this.candidateList.dispatchTouch(listener, event);
   }

   @TargetApi(14)
   protected void handleKeyTouch(AccessibilityHelper.ResultCallback listener, MotionEvent event) {
      int action = event.getAction();
      int x = (int)event.getX();
      int y = (int)event.getY();

      for(int index = this.candidateCount; index > 0; --index) {
         CandidateItem candidate = this.candidates[index];
         if(candidate != null && candidate.code != 983093 && candidate.hitBox.contains(x, y)) {
            switch(action) {
            case MotionEvent.ACTION_HOVER_MOVE:
               CandidateItem previous = this.pressedKey;
               if(candidate == previous) {
                  listener.onResult(this, candidate, action);
               } else {
                  listener.onResult(this, previous, MotionEvent.ACTION_HOVER_EXIT);
                  this.pressedKey = candidate;
                  listener.onResult(this, candidate, MotionEvent.ACTION_HOVER_ENTER);
                  listener.onResult(this, candidate, MotionEvent.ACTION_HOVER_MOVE);
               }
               break;
            case MotionEvent.ACTION_HOVER_ENTER:
               this.pressedKey = candidate;
               if(candidate.code != 983078) {
                  listener.onResult(this, candidate, action);
               }
               break;
            case MotionEvent.ACTION_HOVER_EXIT:
               this.pressedKey = null;
               listener.onResult(this, candidate, action);
            }
         }
      }

   }

   public void setHoldListener(KeyboardPanel.OnHoldListener listener) {
      this.holdListener = listener;
   }

   public void setLongPressListener(KeyboardPanel.OnLongPressListener listener) {
      this.longPressListener = listener;
   }

   public short getKeyboardHeight() {
      return this.layoutInfo != null && this.layoutInfo.bounds != null?(short)this.layoutInfo.bounds.height():0;
   }

   /** Lays the panel out again; with rebind it binds the (reloaded) keymap of its skin type. */
   protected void invalidateLayout(boolean rebind) {
      if(rebind) {
         this.bindData(ExtraKeyMap.getKeymap(this.skinType));
      }
   }

   public void reloadKeymap() {
      KeyMapSkin.cssLoader.reload();
   }

   public void showPanel() {
      ServiceLocator.get(IPanel.class).getController().reset();
      this.showKeymapView();
   }

   public void showKeymapView() {
      ServiceLocator.get(IPanel.class).getKeymapViewManager().show(new KeymapViewConfig(InputCoreManager.shortCs, InputCoreManager.shortCp, this.getKeymapBounds()));
   }

   protected final Rect getKeymapBounds() {
      return new Rect(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardRight, this.getKeyboardHeight());
   }

   public int getKeyValue(int keyIndex, byte pointerIndex) {
      if (this.candidates != null && this.candidates.length > 0 && keyIndex < this.candidates.length) {
         CandidateItem candidateItem = this.candidates[keyIndex];
         if (candidateItem != null) {
            if (candidateItem.isExtended()) {
               short extraIndex = candidateItem.getExtraIndex();
               if (extraIndex > 0 && extraIndex <= this.layoutInfo.endFrame) {
                  candidateItem = this.keys2[extraIndex];
               }
            }

            if (pointerIndex == 2) {
               return candidateItem.keyIndex;
            }
         }
      }

      return -1;
   }

   public static int getKeyAction(CandidateItem item, byte action) {
      if(item == null) {
         return 0;
      } else {
         if(item.code == 983078 && ComponentRegistry.getInstance().getCount() > 0) {
            if(action == 1) {
               return 983134;
            }

            if(action == 3) {
               return 983135;
            }
         }

         return item.getCode(action);
      }
   }

   @Override
   public boolean isActive() {
      if(InputCoreManager.imeService.imeState.hasTempState()) {
         if(this == InputCoreManager.imeService.softKeyboardView.currentPanel) {
            return true;
         }
      } else if(this == InputCoreManager.imeService.softKeyboardView.currentPanel) {
         return true;
      }

      return false;
   }

   private void drawHintLabel(Canvas canvas, int offset, CandidateItem item, Paint paint) {
   }

   public int drawOverlayContent(Canvas canvas, Paint paint, Rect rect, boolean visible) {
      return 0;
   }

   protected void handleFlickEvent(AccessibilityHelper.CandidateCallback listener, MotionEvent event) {
   }

   protected boolean isAutoHeight() {
      return true;
   }

   protected void onTouchStarted() {
   }

   protected void onTouchChanged() {
   }

   protected boolean isBlocked() {
      return false;
   }

   public Rect getExtraBounds() {
      return null;
   }

   public boolean isSpecialPanel() {
      return false;
   }

   public boolean isGestureStart(int x, int y) {
      return false;
   }

   protected void onGestureMove(int x, int y) {
   }

   protected boolean isAlphaNumeric(char ch) {
      return ch >= 97 && ch <= 122 || ch >= 65 && ch <= 90 || ch >= 48 && ch <= 57;
   }

   protected void drawCustom(Canvas targetCanvas, int offset) {
   }

   public void onCandidateSelected(int index) {
   }

   public void onHide() {
   }

   public boolean onInterceptTouchEvent(MotionEvent event) {
      return false;
   }

   protected void onRelease() {
   }

   protected void onSwipe(int downX, int downY, int lastX, int lastY) {
   }

   final class LongPressTask implements Runnable {
      private int x;
      private int y;

      private LongPressTask() {
      }

      @Override
      public void run() {
         if(this.x != 0 && this.y != 0 && KeyboardPanel.this.longPressListener != null && KeyboardPanel.this.longPressListener.onLongPressAt(this.x, this.y)) {
            KeyboardPanel.this.longPressFired = true;
         }

      }

      public void setPosition(int x, int y) {
         this.x = x;
         this.y = y;
      }
   }

   final class HoldTask implements Runnable {
      private int x;
      private int y;

      private HoldTask() {
      }

      @Override
      public void run() {
         if(this.x != 0 && this.y != 0 && KeyboardPanel.this.holdListener != null && KeyboardPanel.this.holdListener.onHoldAt(this.x, this.y)) {
            KeyboardPanel.this.holdFired = true;
         }

      }

      public void setPosition(int x, int y) {
         this.x = x;
         this.y = y;
      }
   }

   public interface OnLongPressListener {
      boolean onLongPressAt(int x, int y);
   }

   public interface OnHoldListener {
      boolean onHoldAt(int x, int y);
   }

   /** The soft keyboard view that shows this panel. */
   protected SoftView host;

   public void bindHost(SoftView host) {
      this.host = host;
   }

   /** Lays the panel out again for the current size: its keymap is applied anew. */
   protected void applyLayout() {
      this.applyKeymap(this.skinType);
   }
}
