/*
 * Popup that offers to switch the keyboard to an input type whose name is stored in preferences.
 * The constructor resolves that target first; if none is found, no views are built. Otherwise
 * setupViews inflates the dialog, uses stored custom texts with resource fallbacks, themes the
 * buttons and wires cancel and switch, both of which end in finish. The popup takes the cached
 * keyboard size, and onLayout stores the negated keyboard origin that getPaddingTop and
 * getBottomGap return.
 */
package com.baidu;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * 切换语言弹窗
 *
 */
public class LanguageSwitchView extends ArrowPopupBase {

    /**
     * Set by hasTargetLanguage; non-null whenever setupViews has run, which the switch listener
     * relies on.
     */
    private InputType targetLanguage;

    /**
     * Negated keyboard origin from onLayout: a keyboard at (0, 800) gives offsetX 0 and offsetY
     * -800.
     */
    private int offsetX;
    private int offsetY;

    public LanguageSwitchView(ImePopupContainer p) {
        super(p);
        // With no stored or resolvable target, the popup stays empty.
        if (!hasTargetLanguage()) {
            return;
        }
        setupViews();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onLayout() {
        int[] keyboardTopLeft = new int[2];
        InputCoreManager.getKeyboardLocation(keyboardTopLeft);
        offsetX = -keyboardTopLeft[0];
        offsetY = -keyboardTopLeft[1];
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public boolean canDismiss() {
        // Returns false; the two buttons close the popup themselves through finish.
        return false;
    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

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
        // Returns the horizontal offset from onLayout.
        return offsetX;
    }

    @Override
    public int getBottomGap() {
        return offsetY;
    }

    @Override
    protected void refreshPopup() {
        // Offsets are recomputed before update so a showing popup moves with the keyboard; a
        // hidden one only refreshes its stored offsets.
        onLayout();
        if (popup.isShowing()) {
            popup.update();
        }
    }

    private boolean hasTargetLanguage() {
        // A missing or empty name, or one findInputType cannot resolve, yields false.
        String name = PrefsHolder.prefStore.getString(37, null);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        targetLanguage = ComponentRegistry.getInstance().findInputType(name);
        return targetLanguage != null;
    }

    private void setupViews() {
        // With the popup as root, inflate attaches the layout to it and returns the popup itself,
        // so the lookups below search the popup.
        popup.removeAllViews();
        View view = View.inflate(popup.getContext(),
                R.layout.switch_language_dialog_layout, popup);

        // 提示语设置
        TextView tv = (TextView) view
                .findViewById(R.id.language_switch_dialog_title);
        String customText = PrefsHolder.prefStore.getString(39, "");
        if (TextUtils.isEmpty(customText)) {
            tv.setText(R.string.language_switch_title);
        } else {
            tv.setText(customText);
        }

        // 内容设置
        TextView content = (TextView) view
                .findViewById(R.id.language_switch_dialog_content);
        customText = PrefsHolder.prefStore.getString(40, "");
        if (TextUtils.isEmpty(customText)) {
            // The message falls back to the input type's own name when the registry has no display
            // name.
            String name = ComponentRegistry.getInstance().getDisplayName(targetLanguage);
            content.setText(InputCoreManager.getApplication().getString(R.string.language_switch_content,
                    TextUtils.isEmpty(name) ? targetLanguage.getName() : name));
        } else {
            content.setText(customText);
        }

        Button cancelButton = (Button) view.findViewById(R.id.language_switch_dialog_cancel);
        Button switchButton = (Button) view.findViewById(R.id.language_switch_dialog_switch);
        // Black skin uses themed backgrounds and colours the divider; otherwise compatible devices
        // get other backgrounds, and other devices keep the layout's defaults.
        if (ThemeColors.isBlackSkinAvailable()) {
            cancelButton.setBackgroundResource(ThemeColors.getLayoutResource(16));
            switchButton.setBackgroundResource(ThemeColors.getLayoutResource(17));
            view.findViewById(R.id.space_line).setBackgroundColor(ThemeColors.themeColor);
        } else if (DeviceUtil.isCompatibleDevice()) {
            cancelButton.setBackgroundResource(ImeLayoutHelper.getUnsetValue(7));
            switchButton.setBackgroundResource(ImeLayoutHelper.getUnsetValue(8));
        }
        cancelButton.setTypeface(FontManager.getInstance().getTypeface());
        switchButton.setTypeface(FontManager.getInstance().getTypeface());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any target type except the two excluded codes, if boolean 45 is false,
                // boolean 52 is set true and applied before closing.
                if (targetLanguage != null && targetLanguage.getType() != 34013184
                        && targetLanguage.getType() != 34078720) {
                    boolean isShowHandwriting = PrefsHolder.prefStore.getBoolean(45, false);
                    if (!isShowHandwriting) {
                        PrefsHolder.prefStore.putBooleanAt(52, true).apply();
                    }
                }
                finish();
            }
        });

        customText = PrefsHolder.prefStore.getString(42, "");
        if (TextUtils.isEmpty(customText)) {
            cancelButton.setText(R.string.switch_cancel);
        } else {
            cancelButton.setText(customText);
        }

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Language language = targetLanguage.getLanguage();
                // The switch happens only if the registry allows it; an empty input type is
                // applied directly, otherwise its layout for the current orientation. The popup
                // closes either way.
                if (ComponentRegistry.getInstance().canSwitchTo(language)) {
                    LayoutRepository repository = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);

                    if (targetLanguage.isEmpty()) {
                        new InputTypeItem(targetLanguage, repository).apply();
                    } else {
                        InputLayout layout = repository.getLayout(targetLanguage);
                        new LayoutItem(layout, repository).apply();
                    }
                }
                finish();
            }
        });

        customText = PrefsHolder.prefStore.getString(41, "");
        if (TextUtils.isEmpty(customText)) {
            switchButton.setText(R.string.bt_switch);
        } else {
            switchButton.setText(customText);
        }
    }

    private void finish() {
        // Skips the dismiss when the shared container does not exist yet.
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
    }
}
