/*
 * Builds and drives one suggestion card from an inflated layout for use as a pager page; it is not
 * a View itself. The constructor inflates a preview layout for the loading and failure states and
 * a display layout for results. It also sizes text and buttons from the card content height and
 * the keyboard width, wires the click handlers and starts the loading animation. setCardInfo
 * switches to the display layout when info arrives, or to the failure text on null. The input and
 * action buttons hide the card and notify the dismiss listener before running the suggestion's
 * action.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input_heisha.R;

public class CloudCardView {

    protected CardDismissListener dismissListener;
    protected ImageOptions imageOptions;

    protected CloudOutputService service;
    protected CardInfo cardInfo;

    /**
     * Root of the inflated card layout; getView hands it to the pager.
     */
    ViewGroup cardRoot;
    /**
     * preview holds the loading or failure state and display holds the loaded card. showLoading
     * and showCard each make one visible and hide the other; dismiss hides both.
     */
    ViewGroup displayLayout, previewLayout;
    ImageView loadingView, iconView, subIconView;
    TextView titleView, contentView, labelView;
    TextView inputButton, clickButton;

    AnimationDrawable loadingAnimation;

    /**
     * Labels for the action button, indexed by the suggestion action's cardType through
     * getOpenText.
     */
    protected String[] cardOpens;
    /**
     * Tint applied to the first '|' in the content text.
     */
    protected ForegroundColorSpan highlightSpan;

    public interface CardDismissListener {
        void onDismiss();
    }

    public CloudCardView(Context context, CloudOutputService service, CardDismissListener listener,
            ImageOptions imageOptions) {
        this.service = service;
        this.dismissListener = listener;
        this.imageOptions = imageOptions;

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cardRoot = (ViewGroup)inflater.inflate(R.layout.sug_card, null);

        final CardBackgroundDrawable bgDrawable = new CardBackgroundDrawable(
            context.getResources().getDrawable(R.drawable.sug_card_bg));
        UiUtils.setBackgroundCompat(cardRoot, bgDrawable);

        displayLayout = (ViewGroup)cardRoot.findViewById(R.id.display);
        previewLayout = (ViewGroup)cardRoot.findViewById(R.id.preview);

        // The width of the right-hand button column scales with the font-size setting, and both
        // layouts get a column of this width.
        int width = (int)(context.getResources().getDimensionPixelSize(R.dimen.card_right_width)
            * ImeEnv.getFontSize() / ImeEnv.baseScale);

        final View displayButtons = inflater.inflate(R.layout.sug_card_display_right, null);
        ((ViewGroup)displayLayout.findViewById(R.id.lv_right)).addView(displayButtons, width,
            ViewGroup.LayoutParams.MATCH_PARENT);
        final View previewButtons = inflater.inflate(R.layout.sug_card_preview_right, null);
        ((ViewGroup)previewLayout.findViewById(R.id.lv_right)).addView(previewButtons, width,
            ViewGroup.LayoutParams.MATCH_PARENT);

        // layout buttons
        final float contentHeight = (int) context.getResources().getDimension(R.dimen.card_content_height);
        // Each button takes 30% of the content height, and the second sits 12% of that height
        // below the first. With a content height of 153 px, each button is 45 px and the gap is 18
        // px.
        final int buttonHeight = (int) (contentHeight * 0.3f);
        final Button inputKw = (Button)displayButtons.findViewById(R.id.btn_input);
        final Button searchKw = (Button)displayButtons.findViewById(R.id.btn_click);
        RelativeLayout.LayoutParams inputParam = (RelativeLayout.LayoutParams)inputKw.getLayoutParams();
        RelativeLayout.LayoutParams searchParam = (RelativeLayout.LayoutParams)searchKw.getLayoutParams();
        inputParam.topMargin = 0;
        inputParam.height = buttonHeight;
        searchParam.topMargin = (int) (contentHeight * 0.12f);
        searchParam.height = buttonHeight;
        inputKw.setLayoutParams(inputParam);
        searchKw.setLayoutParams(searchParam);

        loadingView = (ImageView)previewLayout.findViewById(R.id.loading);
        iconView = (ImageView)displayLayout.findViewById(R.id.icon);
        subIconView = (ImageView)displayLayout.findViewById(R.id.subIcon);
        titleView = (TextView)displayLayout.findViewById(R.id.title);
        contentView = (TextView)displayLayout.findViewById(R.id.content);
        labelView = (TextView)displayLayout.findViewById(R.id.label);

        inputButton = (TextView)displayLayout.findViewById(R.id.btn_input);
        inputButton.setTypeface(FontManager.getInstance().getTypeface());
        clickButton = (TextView)displayLayout.findViewById(R.id.btn_click);
        clickButton.setTypeface(FontManager.getInstance().getTypeface());

        // adjust TextSize by Height
        float height = context.getResources().getDimension(R.dimen.card_content_height);
        // Text sizes are fixed fractions of the content height against a base of 76.5. For a
        // height of 153 px, the title is 36 px, the content 20 px and both buttons 24 px, before
        // the width scaling below.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height*18/76.5));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height*10/76.5));
        inputButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height*12/76.5));
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height*12/76.5));

        // Tapping the card body opens the action's command2 without closing the pop-up. Before any
        // info is set, or after a null result, cardInfo is null and the tap does nothing.
        displayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != cardInfo) {
                    if (service.getSugAction() == null) {
                        return;
                    }
                    cardInfo.openCommand(service.word, service.data,
                        service.getSugAction(), service.getSugAction().command2);
                }
            }
        });
        // Hides this card, then closes the pop-up through the listener, then commits the suggested
        // word.
        inputButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (service != null) {
                    new WordCommitAction(service.word, service.type, false).tryLaunchIntent();
                }
            }
        });

        final CardBackgroundDrawable btnBgDrawable = new CardBackgroundDrawable(
            context.getResources().getDrawable(R.drawable.sug_card_button_bg));
        // Padding is read before the background is replaced, because setting a background drawable
        // can reset a view's padding to the drawable's own padding. The values are restored below.
        int left = clickButton.getPaddingLeft();
        int top = clickButton.getPaddingTop();
        int right = clickButton.getPaddingRight();
        int bottom = clickButton.getPaddingBottom();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            clickButton.setBackgroundDrawable(btnBgDrawable);
        } else {
            clickButton.setBackground(btnBgDrawable);
        }

        // Scales by the share of the screen width the keyboard uses. A keyboard 864 px wide on a
        // 1080 px screen gives a ratio of 0.8, so 24 px button text becomes 19.2 px and a 20 px
        // left padding becomes 16 px. This multiplies the sizes set above, so those lines must run
        // first.
        float ratio = (float)(AppContext.keyboardRight - AppContext.keyboardLeft) / ImeEnv.screenWidth;
        clickButton.setPadding((int)(left * ratio), top, right, bottom);
        clickButton.setCompoundDrawablePadding((int)(clickButton.getCompoundDrawablePadding() * ratio));
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, clickButton.getTextSize() * ratio);
        inputButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputButton.getTextSize() * ratio);

        // Unlike a body tap, the action button hides the card and closes the pop-up first, then
        // opens the action's command.
        clickButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                if (cardInfo != null) {
                    if (service.getSugAction() == null) {
                        return;
                    }
                    cardInfo.openCommand(service.word, service.data,
                        service.getSugAction(), service.getSugAction().command);
                }
            }
        });

        final Resources resources = context.getResources();
        // Four frames of 250 ms each, looping, so one cycle takes a second.
        loadingAnimation = new AnimationDrawable();
        loadingAnimation.addFrame(resources.getDrawable(R.drawable.sug_card_loading1), 250);
        loadingAnimation.addFrame(resources.getDrawable(R.drawable.sug_card_loading2), 250);
        loadingAnimation.addFrame(resources.getDrawable(R.drawable.sug_card_loading3), 250);
        loadingAnimation.addFrame(resources.getDrawable(R.drawable.sug_card_loading4), 250);
        loadingAnimation.setOneShot(false);
        loadingView.setImageDrawable(loadingAnimation);

        cardOpens = resources.getStringArray(R.array.card_opens);

        highlightSpan = new ForegroundColorSpan(0x33000000);

        // Every new card starts in the loading state until setCardInfo is called.
        showLoading(true);
    }

    /**
     * Leaves every view and field null; the display methods need the other constructor.
     */
    public CloudCardView() {
    }

    public CloudOutputService getService() { return service; }

    /**
     * With showAnim true this is the loading state. With false it stops the animation and shows
     * the failure text instead.
     */
    protected void showLoading(boolean showAnim) {
        previewLayout.setVisibility(View.VISIBLE);
        displayLayout.setVisibility(View.GONE);
        if (showAnim) {
            loadingView.setVisibility(View.VISIBLE);
            if (!loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
            ((TextView)previewLayout.findViewById(R.id.text)).setText(R.string.loading);
        } else {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            loadingView.setVisibility(View.GONE);
            ((TextView)previewLayout.findViewById(R.id.text)).setText(R.string.sug_loading_fail);
        }
    }

    /**
     * A null info still switches to the display layout and stops the animation, but leaves the
     * display fields as they were. The icon is also left unchanged when the image URL is empty,
     * while an empty sub-icon, title or label is hidden or cleared.
     */
    protected void showCard(CardInfo info) {
        displayLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }

        if (info == null) {
            return;
        }

        // display icon
        if (!TextUtils.isEmpty(info.getImg_url())) {
            ImageLoader.with(iconView.getContext()).load(info.getImg_url()).options(imageOptions).into(iconView);
        }

        // display sub icon
        if (!TextUtils.isEmpty(info.getIcon_url())) {
            subIconView.setVisibility(View.VISIBLE);
            ImageLoader.with(subIconView.getContext()).load(info.getIcon_url()).options(imageOptions)
                .into(subIconView);
        } else {
            subIconView.setVisibility(View.GONE);
        }

        // title
        if (!TextUtils.isEmpty(info.getTitle())) {
            titleView.setText(info.getTitle());
        } else {
            titleView.setText("");
        }

        // The suggestion action's source message, if any, becomes the bottom label and may also be
        // appended to the content text.
        String bottomLine = null;
        if (service.getSugAction() != null) {
            String cardOpen = getOpenText(service.getSugAction().cardType);
            // The button keeps its current text when no label is found.
            if (!TextUtils.isEmpty(cardOpen)) {
                clickButton.setText(cardOpen);
            }
            bottomLine = service.getSugAction().sourceMsg;
        }

        // Builds the content text. For content1 "A", content2 "B", a non-empty content3 and source
        // "S", it becomes "A | B" and then "A | B\nS". With only content2 set, it is just "B",
        // with no separator.
        String content = "";
        if (!TextUtils.isEmpty(info.getContent1())) {
            content = info.getContent1();
        }
        if (!TextUtils.isEmpty(info.getContent2())) {
            if (TextUtils.isEmpty(content)) {
                content = info.getContent2();
            } else {
                content += " " + "|" + " " + info.getContent2();
            }
        }

        // content3 only decides whether a non-empty source line is appended; its own text is not
        // displayed.
        if (!TextUtils.isEmpty(info.getContent3()) && !TextUtils.isEmpty(bottomLine)) {
            if (TextUtils.isEmpty(content)) {
                content = bottomLine;
            } else {
                content += "\n" + bottomLine;
            }
        }

        // Only the first '|' is tinted. That is the separator added above, unless content1 itself
        // contains one.
        int sepIndex = content.indexOf('|');
        final SpannableStringBuilder builder = new SpannableStringBuilder(content);
        if (sepIndex != -1) {
            builder.setSpan(highlightSpan, sepIndex, sepIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentView.setText(builder);

        // bottom label
        if (!TextUtils.isEmpty(bottomLine)) {
            labelView.setText(bottomLine);
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setText("");
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the first entry for any out-of-range index. With three entries, index 5 gives
     * cardOpens[0]; an empty or null array gives "".
     */
    protected String getOpenText(int index) {
        if (ArrayUtils.isEmpty(cardOpens)) {
            return "";
        }

        return 0 <= index && index < cardOpens.length ? cardOpens[index] : cardOpens[0];
    }

    public ViewGroup getView() { return cardRoot; }

    /**
     * The info is stored after the view update. A null result is stored too, so later taps skip
     * the action commands.
     */
    public void setCardInfo(CardInfo info) {
        if (info == null) {
            showLoading(false);
        } else {
            showCard(info);
        }
        this.cardInfo = info;
    }

    /**
     * Hides both layouts and stops the animation. The card stays this way until setCardInfo is
     * called again.
     */
    public void dismiss() {
        displayLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }
}
