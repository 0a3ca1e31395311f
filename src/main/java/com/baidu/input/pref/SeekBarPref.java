/*
 * Shows an integer setting as a seek bar with a labelled scale, and saves every progress change
 * under this preference's key. setParam and setLabel only store the range and labels; onBindView,
 * run when the row is shown, pushes them into the bar and the MarkView beside it and restores the
 * saved value, so both must be called before the row is bound. Each change, whether from the user
 * or from code, is persisted and passed to an optional ProgressListener. It also raises two
 * InputCoreManager flags and, depending on which key this preference holds, sets a darkThemeState
 * bit or plays a vibration or key-click preview.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.InputCoreManager;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

/**
 * 滑动条的偏好设置项，设置值为整型。
 */
public final class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Fallback progress taken from the defaultValue attribute, used by onBindView when nothing has
     * been persisted yet.
     */
    private int defaultProgress;
    /**
     * Null until onBindView runs, so setProgress does nothing before the row is first bound.
     */
    private SeekBar seekBar;

    /**
     * max, add and start are copied to the MarkView in onBindView; max is also the seek bar's
     * upper bound, so a bar with max 10 gives progress values 0 to 10.
     */
    private int max;
    private int add;
    private int start;
    private String labelStart;
    private String labelEnd;
    /**
     * Stays true until setLabel is called, and tells the MarkView whether custom end labels were
     * supplied.
     */
    private boolean defaultLabels = true;

    /**
     * 滑动回调接口。
     */
    public interface ProgressListener {
        /**
         * 滑动进度变化时的回调。
         * 
         * @param progress 进度值
         * @param fromUser true-由用户触摸引发；false-由程序引发
         */
        void onProgressChanged(int progress, boolean fromUser);
    }

    /**
     * Optional; when null, progress changes are only persisted and not forwarded.
     */
    private ProgressListener progressListener;
    
    /**
     * 构造器。
     * 
     * @param context 上下文环境
     * @param attrs 配置属性集合
     */
    public SeekBarPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must have the child structure that onBindView casts and indexes into.
        setLayoutResource(R.layout.adjbar); // 关联布局模板
    }

    /**
     * 设置滑动回调。
     * 
     * @param l 滑动回调接口对象
     */
    public void setListener(ProgressListener l) {
        progressListener = l;
    }

    /**
     * 设置参数：起始值，变化值，最大值。
     * 
     * @param start 显示的起始值
     * @param add 每小格变化的值
     * @param max 最大变化级分度
     */
    public final void setParam(int start, int add, int max) {
        this.start = start;
        this.add = add;
        this.max = max;
    }

    /**
     * 设置左右两端的标签。
     * 
     * @param start 左边标签
     * @param end 右边标签
     */
    public final void setLabel(String start, String end) {
        labelStart = start;
        labelEnd = end;
        defaultLabels = false;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is saved on every change, including changes made by setProgress or by the
        // restore in onBindView, so the stored value follows the bar.
        persistInt(progress); // 持久化滑动条进度值
        
        if (progressListener != null) {
            progressListener.onProgressChanged(progress, fromUser);
        }
        
        // Both flags are raised on every change, whichever key this preference holds.
        InputCoreManager.flagAG = true;
        InputCoreManager.flagCb = true;
        // Only the first matching key runs its branch; the preview branches also require fromUser,
        // so changes made by code never vibrate or click.
        if(getKey().equals(PreferenceKeys.getInstance().getKey(78))){
            InputCoreManager.darkThemeState |= 0x01;
        }else if(getKey().equals(PreferenceKeys.getInstance().getKey(186))){
            InputCoreManager.darkThemeState |= 0x04;
        }else if(getKey().equals(PreferenceKeys.getInstance().getKey(70)) && fromUser){ // 震动强度
          // A progress of 0 gives no preview; for example, progress 5 vibrates for 5 * 10 = 50 ms.
          if(progress > 0 ){
              Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
              vibrator.vibrate(progress * 10);
          }
            
        }else if(getKey().equals(PreferenceKeys.getInstance().getKey(71)) && fromUser){// 按键音
            if( progress > 0 ){
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.loadSoundEffects();
                // Volume scales linearly with progress: progress 10 plays at 0.5 and progress 20
                // at 1.0.
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,progress * 0.05f);
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected final Object onGetDefaultValue(TypedArray a, int index) {
        // Records the attribute default for onBindView while still returning the superclass result
        // unchanged.
        defaultProgress = a.getInt(index, 0);
        return super.onGetDefaultValue(a, index);
    }

    @Override
    protected final void onBindView(View view) {
        super.onBindView(view);
        // 设置标题大小及字体颜色
        ViewGroup lay = (ViewGroup) view;
        // Expects the bound view to be a ViewGroup with the title TextView at child 0 and, at
        // child 1, a group that holds the SeekBar at 0 and the MarkView at 1.
        TextView tv = (TextView) lay.getChildAt(0);
        tv.setTextSize(ImeMainConfigActivity.titleTextSize);
        tv.setTextColor(ImeMainConfigActivity.titleTextColor);
        // 设置滑动条初始值
        lay = (ViewGroup) lay.getChildAt(1);
        seekBar = (SeekBar) lay.getChildAt(0);
        // The maximum is set before the progress so that a restored value above the bar's previous
        // maximum is not clamped.
        seekBar.setMax(max);
        // The listener is attached before the restore, so restoring a value that differs from the
        // bar's current one runs onProgressChanged with fromUser false. That re-persists the value
        // and notifies progressListener, but plays no preview.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(getPersistedInt(defaultProgress));// 读取上次的进度
        // 设置上下标
        MarkView markView = (MarkView) lay.getChildAt(1);
        markView.max = max;
        markView.add = add;
        markView.start = start;
        markView.labelStart = labelStart;
        markView.labelEnd = labelEnd;
        markView.defaultLabels = defaultLabels;

        view.setPressed(true);
    }

    /**
     * 设置滑动条进度。
     *
     * @param progress 滑动进度
     */
    public void setProgress(int progress) {
        if (seekBar != null)
            seekBar.setProgress(progress);
    }
}
