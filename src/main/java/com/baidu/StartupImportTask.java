/*
 * Startup job with no listener. When the launch count is positive and flag 1838 is set, it clears
 * the flag, adds the preset phrases and flushes the core. If contacts are enabled and permitted,
 * switch 2 is on and 30 days have passed, it runs a contact import on this thread. Options are
 * saved at the end. isNeeded repeats these tests so callers can skip starting the task.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.PhraseInfo;
import com.baidu.input_heisha.R;

public final class StartupImportTask extends BackgroundTask {

    private Context appContext;
    
    public StartupImportTask(Context context) {
        super(null, (byte)0);
        appContext = context.getApplicationContext();
    }

    /**
     * Whether there is anything to import: the preset phrases not yet restored, or the contacts
     * due again (30 days after the last import), the same checks execute makes.
     */
    public static boolean isNeeded() {
        OptionStore settings = AppContext.coreSettings;
        if (settings == null) {
            return false;
        }
        if (ImeSettings.launchCount > 0 && settings.getFlag(1838)) {
            return true;
        }
        // 2,592,000,000 ms is 30 days (30 × 86,400,000) after the time in option 1826.
        return settings.getFlag(2439) && ImeSettings.switches[2]
                && PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS")
                && System.currentTimeMillis() >= settings.getLongOption((short) 1826) + 2592000000L;
    }

    @Override
    protected final void execute() {
        if (ImeSettings.launchCount > 0) {
            // 从安装包携带的预置词条恢复常用词，之后清除标志，只执行一次
            if (AppContext.coreSettings.getFlag(1838)) {
                AppContext.coreSettings.setFlag(1838, false);
                String[] presets = ImeEnv.getApplication().getResources().getStringArray(R.array.cppatch);
                if (presets != null) {
                    PhraseInfo phrase = new PhraseInfo();
                    // The array alternates code and word, so its length must be even. One
                    // PhraseInfo is reused for each pair.
                    for (int i = 0; i < presets.length; i += 2) {
                        phrase.code = presets[i];
                        phrase.word = presets[i + 1];
                        synchronized (AppContext.inputCore) {
                            AppContext.inputCore.editPhrase(phrase, (byte) 4);
                        }
                    }
                    synchronized (AppContext.inputCore) {
                        AppContext.inputCore.PlFlush();
                    }
                }
            }
        }
        

        // 自动联系人导入
        boolean imported = AppContext.coreSettings.getFlag(2439);
        imported = PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS") && imported;
        if (imported && ImeSettings.switches[2]
                && System.currentTimeMillis() >= AppContext.coreSettings.getLongOption((short) 1826) 
                                + 2592000000L) {
            // 在超过指定的时间后才刷新数据
            if (!AppContext.coreSettings.getFlag(1890)) {
                AppContext.coreSettings.setFlag(1890, true);
                ToastUtil.show(ImeEnv.getApplication(), R.string.importing_contacts,
                        0);
            }
            
            // Calling execute directly runs the import on this thread, without the delay or busy
            // flag that start adds; the null listener gets no report.
            new ContactImportTask(null, (byte) 0, appContext, false).execute();
        }

        AppContext.coreSettings.saveOptions(true);
    }
}
