/*
 * Shows short messages in two ways: as a keyboard hint drawn in a PopupWindow over the input
 * method's views, and as system toasts. showHint picks an anchor view by AppContext mode and
 * returns silently when that view is absent, detached or hidden. Otherwise it posts the popup's
 * display to the main thread, and posts its dismissal 1.5 seconds later. The show overloads
 * forward to one another and make toasts on the main thread; Config and its Builder collect the
 * content and placement for a delayed toast.
 */
package com.baidu;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.Context;
import android.widget.Toast;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input_heisha.R;

public class ToastUtil {

    /**
     * Shows text above the keyboard for 1500 ms. When isReplace is true, the popup held in
     * AppContext.popupContainer is dismissed first.
     */
    public static void showHint(final String text, final boolean isReplace){
        // Each of the three branches checks the anchor that the posted Runnable will use. Before
        // anything is inflated, the method returns if that anchor is null, has no window token
        // because it is not attached, or is not shown, since showAtLocation needs an attached
        // window.
        if(AppContext.isSpecialRomMode()){
            if(AppContext.imeService.softKeyboardView == null)
                return;
            if(AppContext.imeService.softKeyboardView.getWindowToken() == null)
                return;
            if (!AppContext.imeService.softKeyboardView.isShown())
                return;
        }else if(AppContext.isLayoutFlagOn()){
            if(AppContext.imeService.candidateView == null)
                return;
            if(AppContext.imeService.candidateView.getWindowToken() == null)
                return;
            if (!AppContext.imeService.candidateView.isShown())
                return;
        }else {
            if(AppContext.imeService == null)
                return;
            View keymapView = AppContext.imeService
                    .getKeymapViewManager().getKeymapView();
            if (keymapView == null)
                return;
            if (keymapView.getWindowToken() == null)
                return;
            if (!keymapView.isShown())
                return;
        }
        if(isReplace) {
            if (AppContext.popupContainer != null)
                AppContext.popupContainer.dismiss();
        }
        // The checks and the inflation run on the calling thread; only showing and dismissing are
        // posted to the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        View popView = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.keboard_hint_layout, null);
        TextView toastView = (TextView)popView.findViewById(R.id.tview);
        toastView.setText(text);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //创建弹窗
        popupWindow.setOutsideTouchable(true);
        // The popup gets a background and is outside-touchable. It is not focusable, so it does
        // not take input focus, and clipping is off, so it may be placed past the window edges.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // These mode branches repeat the ones above. In the first two, the popup is
                // centred horizontally with a y offset of minus 50 dp in pixels; at density 3.0
                // that is -(int)150.0, which is -150.
                if(AppContext.isSpecialRomMode()){
                    popupWindow.showAtLocation(AppContext.imeService.softKeyboardView.getHostView(),
                            Gravity.CENTER_HORIZONTAL, 0,
                            -(int) (AppContext.density * 50f));
                }else if(AppContext.isLayoutFlagOn()) {
                    popupWindow.showAtLocation(AppContext.imeService.candidateView.getHostView(),
                            Gravity.CENTER_HORIZONTAL, 0,
                            -(int) (AppContext.density * 50f));
                }else{
                    int[] location = new int[2];
                    View keymapView = AppContext.imeService.getKeymapViewManager().getKeymapView();
                    keymapView.getLocationInWindow(location);
                    // 50 dp converted to pixels with the keymap view's display metrics, for
                    // example 100 px at density 2.0. With Gravity.BOTTOM, this lifts the popup
                    // that far above the bottom edge.
                    int titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            50, keymapView.getContext().getResources().getDisplayMetrics());
                    popupWindow.showAtLocation(AppContext.imeService.getKeymapViewManager().getKeymapView(),
                            Gravity.BOTTOM, 0, titleHeight );
                }
            }
        });

        // Dismissal is scheduled 1500 ms after this call, regardless of when the show Runnable
        // runs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(popupWindow != null || popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 1500);
    }

    /**
     * Resolves resId with the application context, then behaves as showHint.
     */
    public static void showHintRes(int resId, boolean isReplace){
        showHint(AppContext.getApplication().getString(resId), isReplace);
    }

    /**
     * Shows a system toast with the given text; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
     * Callers also toast from pool and io threads (result callbacks): the toast is then made on
     * the main thread.
     */
    public static void show(final Context context, final String text, final int duration) {
        // Off the main thread, the call re-posts itself to the main looper and returns, so
        // Toast.makeText always runs on the main thread; a call already on that thread shows the
        // toast at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(context, text, duration));
            return;
        }
        Toast.makeText(context, text, duration).show();
    }

    /** Shows a system toast with the given string resource. */
    public static void show(Context context, int resId, int duration) {
        // The resource is resolved on the caller's thread, before show checks which thread it is
        // on.
        show(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    /**
     * A toast placed by gravity and offsets, showing either a text or a view. Mode 0 is the short
     * toast, any other mode the long one, unless setDuration picks it.
     */
    public static final class Config {
        final Context context;
        final int duration;
        final int gravity;
        final int xOffset;
        final int yOffset;
        final CharSequence text;
        final View view;

        private Config(Builder b) {
            context = b.context;
            duration = b.duration;
            gravity = b.gravity;
            xOffset = b.xOffset;
            yOffset = b.yOffset;
            text = b.text;
            view = b.view;
        }

        public static Builder with(Context context) {
            return new Builder(context);
        }

        public static final class Builder {
            private final Context context;
            /**
             * The defaults are a short duration, bottom gravity, zero offsets, and no text or
             * view.
             */
            private int duration = Toast.LENGTH_SHORT;
            private int gravity = Gravity.BOTTOM;
            private int xOffset;
            private int yOffset;
            private CharSequence text;
            private View view;

            Builder(Context context) {
                this.context = context;
            }

            public Builder setMode(int mode) {
                duration = mode == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
                return this;
            }

            /**
             * setMode and setDuration both write duration, so the later call wins: setMode(1)
             * followed by setDuration(Toast.LENGTH_SHORT) gives a short toast.
             */
            public Builder setDuration(int duration) {
                this.duration = duration;
                return this;
            }

            public Builder setGravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            public Builder setXOffset(int xOffset) {
                this.xOffset = xOffset;
                return this;
            }

            public Builder setYOffset(int yOffset) {
                this.yOffset = yOffset;
                return this;
            }

            public Builder setText(CharSequence text) {
                this.text = text;
                return this;
            }

            public Builder setView(View view) {
                this.view = view;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }

    /** Shows the configured toast after delayMillis (0: at once) on the main thread. */
    public static void show(final Config config, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast;
                // A view takes precedence over text: when both are set, the text is ignored and
                // the view is shown in a new Toast.
                if (config.view != null) {
                    toast = new Toast(config.context);
                    toast.setView(config.view);
                    toast.setDuration(config.duration);
                } else {
                    toast = Toast.makeText(config.context, config.text, config.duration);
                }
                toast.setGravity(config.gravity, config.xOffset, config.yOffset);
                toast.show();
            }
        }, delayMillis);
    }
}
