// Stand-in for the speech recognition SDK (server and microphone, not available): makes the event manager. There is no speech
// server here: on "asr.start" the recogniser goes through ready, sn, begin and end, and the text
// it recognises is what the run gives it: the system property "speech.input", else the text of
// the file "speech_input.txt" in the app's files directory. With such text it sends one final
// result and finishes with error 0; with none it finishes with error 7, sub_error 7001 (nothing
// recognised) and never makes up text. When the text is one of the editing commands the keyboard
// acts on (edit "修改X为Y", replace "把X改成Y", delete "删除X", insert "在X后面加上Y", move
// "光标移到最后"), the understanding result (result_type "nlu_result", its JSON in the data bytes:
// "text", "intent" and the "slots" parsed from the text) follows the final result; other text has
// none. "asr.cancel" ends a running session with "asr.cancel" and "asr.exit". Events reach the
// listeners on the main thread, in order.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new Recognizer(context);
    }

    private static final class Recognizer implements EventManager {
        private final Context context;
        private final List<EventListener> listeners = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;
        private int sessions;

        Recognizer(Context context) {
            this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public synchronized void registerListener(EventListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public synchronized void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public synchronized void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                if (running) {
                    return;
                }
                running = true;
                String sn = "local-" + (++sessions);
                String text = spokenText();
                try {
                    JSONObject origin = new JSONObject().put("sn", sn).put("corpus_no", "");
                    post("asr.ready", new JSONObject());
                    post("asr.sn", new JSONObject().put("sn", sn));
                    post("asr.begin", new JSONObject());
                    if (text != null) {
                        post("asr.partial", new JSONObject().put("result_type", "final_result")
                                .put("results_recognition", new JSONArray().put(text))
                                .put("origin_result", origin));
                        JSONObject nlu = understand(text);
                        if (nlu != null) {
                            post("asr.partial", new JSONObject().put("result_type", "nlu_result"),
                                    nlu.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    post("asr.end", new JSONObject());
                    JSONObject finish = new JSONObject().put("origin_result", origin);
                    if (text != null) {
                        finish.put("error", 0);
                    } else {
                        finish.put("error", 7).put("sub_error", 7001).put("desc", "nothing recognised");
                    }
                    post("asr.finish", finish);
                    post("asr.exit", new JSONObject());
                } catch (JSONException ignored) {
                }
            } else if ("asr.cancel".equals(name)) {
                if (running) {
                    post("asr.cancel", new JSONObject());
                    post("asr.exit", new JSONObject());
                }
            }
            // asr.stop, asr.config, asr.kws.load and asr.kws.unload need no work here: a session
            // ends by itself once its text is handed on.
        }

        /** Command forms and the names of their parts: intent, then one slot name per group. */
        private static final Object[][] COMMANDS = {
                {Pattern.compile("^修改(.+?)为(.+)$"), "edit", "source", "target"},
                {Pattern.compile("^把(.+?)(?:改成|换成|替换成|改为)(.+)$"), "replace", "source", "target"},
                {Pattern.compile("^(?:删除|删掉|去掉)(.+)$"), "delete", "source"},
                {Pattern.compile("^在(.+?)(后面|前面)(?:加上|插入|添加)(.+)$"), "insert", "anchor", "side", "target"},
                {Pattern.compile("^光标移到(最前|最后|开头|末尾)$"), "move", "position"},
        };

        /** The understanding result of a recognised text, or null when it is no command. */
        private static JSONObject understand(String text) throws JSONException {
            String plain = text.replaceAll("[\\s，。？！,.?!]+$", "");
            for (Object[] command : COMMANDS) {
                Matcher m = ((Pattern) command[0]).matcher(plain);
                if (m.matches()) {
                    JSONObject slots = new JSONObject();
                    for (int i = 1; i <= m.groupCount(); i++) {
                        slots.put((String) command[i + 1], m.group(i));
                    }
                    return new JSONObject().put("text", plain).put("intent", command[1]).put("slots", slots);
                }
            }
            return null;
        }

        private void post(final String name, JSONObject params) {
            post(name, params, null);
        }

        private void post(final String name, JSONObject params, final byte[] data) {
            final String text = params.toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<EventListener> copy;
                    synchronized (Recognizer.this) {
                        if ("asr.exit".equals(name)) {
                            running = false;
                        }
                        copy = new ArrayList<>(listeners);
                    }
                    for (EventListener l : copy) {
                        l.onEvent(name, text, data, 0, data == null ? 0 : data.length);
                    }
                }
            });
        }

        private String spokenText() {
            String text = System.getProperty("speech.input");
            if ((text == null || text.trim().isEmpty()) && context != null) {
                File f = new File(context.getFilesDir(), "speech_input.txt");
                if (f.isFile()) {
                    try (InputStream in = new FileInputStream(f)) {
                        byte[] bytes = new byte[(int) f.length()];
                        int n = 0;
                        while (n < bytes.length) {
                            int r = in.read(bytes, n, bytes.length - n);
                            if (r < 0) {
                                break;
                            }
                            n += r;
                        }
                        text = new String(bytes, 0, n, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        text = null;
                    }
                }
            }
            return text == null || text.trim().isEmpty() ? null : text.trim();
        }
    }
}
