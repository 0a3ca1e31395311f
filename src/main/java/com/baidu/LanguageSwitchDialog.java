/*
 * Builds a confirmation popup for switching to a chosen language group. The message depends on
 * whether the group is enabled, installed or neither. Switch either applies the input type, opens
 * another popup when a Chinese group has no current item, or opens the language settings screen.
 * When privacy consent is required, the settings screen is opened only after the user agrees.
 * Cancel only dismisses. onLayout stores the negated keyboard location, and refreshPopup reapplies
 * it.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

public class LanguageSwitchDialog extends ArrowPopupBase {
    private Language itemGroup;
    private InputType currentItem;
    /**
     * The layout repository for the current orientation, used to test whether an input type is
     * enabled or installed.
     */
    private LayoutRepository itemChecker;
    private int offsetX;
    private int offsetY;

    public LanguageSwitchDialog(ImePopupContainer container, Language itemGroup, InputType currentItem) {
        super(container);
        this.itemGroup = itemGroup;
        this.currentItem = currentItem;
        itemChecker = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
        setupViews();
    }

    private void setupViews() {
        // Existing children are removed first, so repeated setup does not stack several copies of
        // the layout in the popup.
        popup.removeAllViews();
        View view = View.inflate(popup.getContext(), R.layout.switch_language_dialog_layout, popup);
        TextView title = view.findViewById(R.id.language_switch_dialog_title);
        title.setText(R.string.language_dialog_switch_title);
        TextView content = view.findViewById(R.id.language_switch_dialog_content);
        content.setText(getContent());
        Button cancelButton = view.findViewById(R.id.language_switch_dialog_cancel);
        Button switchButton = view.findViewById(R.id.language_switch_dialog_switch);
        if (ThemeColors.isThemeApplied()) {
            cancelButton.setBackgroundResource(ThemeColors.getLayoutResource(16));
            switchButton.setBackgroundResource(ThemeColors.getLayoutResource(17));
            view.findViewById(R.id.space_line).setBackgroundColor(ThemeColors.themeColor);
        } else if (DeviceUtil.useAltButtonStyle()) {
            cancelButton.setBackgroundResource(ImeLayoutHelper.getButtonBackground(7));
            switchButton.setBackgroundResource(ImeLayoutHelper.getButtonBackground(8));
        }
        switchButton.setText(getOkText());
        cancelButton.setText(getCancelText());
        cancelButton.setTypeface(FontManager.getInstance().getTypeface());
        switchButton.setTypeface(FontManager.getInstance().getTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Chinese group with a null current item counts as enabled, so it goes to the
                // else branch below and opens the popup with handler 47 instead of switching.
                if (isGroupEnabled(itemGroup)) {
                    if (!SubtypeTreeBuilder.isChinese(itemGroup)) {
                        if (!ItemUtil.checkInputTypeSwitch(itemGroup)) {
                            // The switch happens only when checkInputTypeSwitch returns false. The
                            // dialog is closed in both cases.
                            InputControllers.getControllerFor(itemGroup).switchToSubtype(itemGroup);
                        }
                        finish();
                    } else {
                        InputType target = getCurrentItem();
                        if (target != null) {
                            if (!ItemUtil.checkSubTypeSwitch(target)) {
                                LayoutRepository layoutRepo = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
                                new InputTypeItem(target, layoutRepo).apply();
                            }
                            finish();
                        } else {
                            if (InputCoreManager.popupContainer.isShowing()) {
                                InputCoreManager.popupContainer.dismiss();
                            }
                            InputCoreManager.popupContainer.setPopupHandler((byte) 47);
                            InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getContainerView());
                        }
                    }
                } else if (InputCoreManager.isPrivacyConfirmRequired()) {
                    // The listener is stored in a static field on the consent activity. Only
                    // onAgree opens the settings, and a cancel leaves everything as it is.
                    ActivityLauncher.launchByCode(getContext(), (byte) 37, "36");
                    ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onCancel(byte fromCode) {
                        }

                        @Override
                        public void onAgree(byte from) {
                            launchLanguageSettings();
                        }
                    };
                } else {
                    launchLanguageSettings();
                }
            }
        });
    }

    private void launchLanguageSettings() {
        Intent intent = new Intent(getContext(), LanguageAndInputTypeSettingActivity.class);
        intent.putExtra("key_uid", 48424);
        // setFlags replaces any existing flags, and the later calls add to them. CLEAR_TASK takes
        // effect only together with NEW_TASK, which is also needed to start an activity from a
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // Before the popup closes, the keyboard is hidden and the clip store closed, but only when
        // the service exists.
        if (InputCoreManager.imeService != null) {
            InputCoreManager.imeService.hideSoft(true);
            ClipStore.from(InputCoreManager.imeService).close();
        }
        finish();
    }

    /**
     * The enabled and installed checks and the Switch handler all read the item through this
     * method.
     */
    protected InputType getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Checked in order: enabled, then installed, then uninstalled. For a Chinese group with no
     * current item, the enabled text is shown, because isGroupEnabled returns true in that case.
     */
    private String getContent() {
        if (isGroupEnabled(itemGroup)) {
            return getContext().getString(R.string.language_enabled_content);
        }
        if (isGroupInstalled(itemGroup)) {
            return getContext().getString(R.string.language_installed_content);
        }
        return getContext().getString(R.string.language_uninstalled_content);
    }

    private String getOkText() {
        return getContext().getString(android.R.string.ok);
    }

    private String getCancelText() {
        return getContext().getString(android.R.string.cancel);
    }

    private boolean isGroupEnabled(Language group) {
        if (!SubtypeTreeBuilder.isChinese(group)) {
            // For a non-Chinese group, only the first input type is checked. An empty list throws
            // IndexOutOfBoundsException.
            return itemChecker.isEnabled(group.getInputTypes().get(0));
        }
        InputType child = getCurrentItem();
        if (child != null) {
            return itemChecker.isEnabled(child);
        }
        return true;
    }

    private boolean isGroupInstalled(Language group) {
        if (!SubtypeTreeBuilder.isChinese(group)) {
            return itemChecker.containsInputType(group.getInputTypes().get(0));
        }
        InputType child = getCurrentItem();
        if (child != null) {
            return itemChecker.containsInputType(child);
        }
        // Unlike isGroupEnabled, a Chinese group without a current item counts as not installed.
        return false;
    }

    private Context getContext() {
        // Requires the popup view to exist.
        return getView().getContext();
    }

    private void finish() {
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    protected int measureBodyHeight(int deviceWidth) {
        return 0;
    }

    @Override
    protected void onLayout() {
        int[] cornersArray = new int[2];
        InputCoreManager.getKeyboardLocation(cornersArray);
        // The keyboard location is stored negated. For example, a keyboard at (0, 1200) gives
        // offsetX 0 and offsetY -1200.
        offsetX = -cornersArray[0];
        offsetY = -cornersArray[1];
    }

    @Override
    protected int getViewWidth() {
        return InputCoreManager.getCachedWidth();
    }

    @Override
    protected int getViewHeight() {
        return InputCoreManager.getCachedHeight();
    }

    @Override
    public int getPaddingTop() {
        return offsetX;
    }

    @Override
    public int getBottomGap() {
        return offsetY;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onPointerDown(MotionEvent ev) {
    }

    @Override
    protected void onPointerMove(MotionEvent ev) {
    }

    @Override
    protected void onDownAt(int x, int y) {
    }

    @Override
    protected void onUpAt(int x, int y) {
    }

    @Override
    protected void onMoveAt(int x, int y) {
    }

    @Override
    protected void refreshPopup() {
        // The offsets are recomputed first, so an update of a popup that is showing uses the
        // current keyboard position.
        onLayout();
        if (popup != null && popup.isShowing()) {
            popup.update();
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }
}
