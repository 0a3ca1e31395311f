package com.baidu;

import android.content.Context;

import com.baidu.speech.EventManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the speech engine and the parameters it is set up and started with.
 */
public class RecognizerFactory {

    public static SpeechEngine create(Context context) {
        if (ServerConfig.getInstance().getContext() == null && context != null) {
            ServerConfig.getInstance().setContext(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return new SpeechRecognizer(EventManagerFactory.create(context, "asr"));
    }

    /** Parameters every session of this engine uses. */
    public static Map<String, Object> createInitConfig(Context context) {
        Map<String, Object> config = new HashMap<>();
        config.put("sample", 16000);
        config.put("decoder", 0);
        config.put("vad.endpoint-timeout", 800);
        config.put("app", context != null ? context.getPackageName() : "");
        return config;
    }

    /** Parameters taken again before a session starts (the network and the settings may change). */
    public static Map<String, Object> createStartConfig(Context context) {
        Map<String, Object> config = createInitConfig(context);
        config.put("net_type", AppContext.networkType);
        return config;
    }
}
