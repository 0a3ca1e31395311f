/*
 * Static helpers for the meeting and note features: building speech-recognition requests,
 * launching the note screen behind permission and network checks, drawing and unit conversion, and
 * cleanup of paragraph and sentence lists. Several helpers read shared state rather than their
 * arguments: the IME's current input connection, the device CUID (its prefix cached statically),
 * preference key 79 and the note store. All five public note and meeting launchers funnel into
 * startNoteActivity, which fixes the order of checks: storage permission, then optional microphone
 * permission, then optional network state.
 */
package com.baidu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.input.meeting.ui.activity.NoteActivity;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.R;
import com.baidu.util.ImeCommonParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUtils {

    /**
     * Filled by the first getCuidPrefix call that yields a non-empty prefix, and reused
     * afterwards.
     */
    private static String cachedCuidPrefix;
    /**
     * A 4x5 matrix for ColorMatrixColorFilter. The first three rows pass red, green and blue
     * through unchanged, and the fourth scales alpha by 0.4, so a filtered image is the original
     * at 40% opacity.
     */
    public static final float[] GRAYSCALE_MATRIX = new float[]{1, 0, 0, 0, 0, 0, 1, 0,
            0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.4f, 0};

    /**
     * index 2 or more selects pid 603 and a 150 ms vad.end-frame; index 0 or 1 selects 605 and 800
     * ms. isStop makes the request non-single-shot, refuses live audio, reads the bundled
     * end-of-meeting PCM asset instead, and is sent as sid_end in the voiceprint JSON.
     */
    public static AsrRequest createRequest(String mid, int index, boolean isStop) {
        AsrRequest asrRequest = new AsrRequest();
        asrRequest.setSn(UUID.randomUUID().toString());
        asrRequest.setExtractedText(getCurrentExtractedText());
        asrRequest.setSingleShot(!isStop);
        asrRequest.setPidAndKey(index > 1 ? 603 : 605, "com.baidu.input.long");
        asrRequest.setPunctuationMode(0);
        asrRequest.setDecoderType(2);
        asrRequest.setLicensePath(PathManager.getInstance().getPrivateFilesPath("license-android-easr-ime.dat"));
        asrRequest.setBasePath(OfflineVoiceManager.getInstance().getS5Path());
        Map<String, Object> params = new HashMap<>();
        params.put("accept-audio-data", isStop ? "false" : "true");
        String asrUrl = AsrUrlConfig.getInstance().getUrl();
        params.put("url", asrUrl);
        params.put("vad", "dnn");
        int nextFrameMs = index > 1 ? 150 : 800;
        params.put("vad.end-frame", nextFrameMs);
        if (isStop) {
            params.put("infile", "assets:///end_meeting_pcm.pcm");
        }

        // A JSONException is swallowed, and the request then goes out without the
        // decoder-server.voiceprint entry.
        try {
            JSONObject data = new JSONObject();
            data.put("sid", mid);
            data.put("sid_num", index);
            data.put("sid_end", isStop);
            params.put("decoder-server.voiceprint", data.toString());
        } catch (JSONException e) {
        }
        asrRequest.addExtraParams(params);
        return asrRequest;
    }

    /**
     * Returns null when there is no IME service or input connection.
     */
    private static ExtractedText getCurrentExtractedText() {
        InputConnection ic;
        if (InputCoreManager.imeService != null
                && (ic = InputCoreManager.imeService.getCurrentInputConnection()) != null) {
            return ic.getExtractedText(new ExtractedTextRequest(), 0);
        }
        return null;
    }

    /**
     * Returns the part of the CUID before its first '|', e.g. "abc" from "abc|def". An empty
     * prefix is not cached, so it is recomputed on each call.
     */
    public static String getCuidPrefix() {
        String cuid;
        if (!TextUtils.isEmpty(cachedCuidPrefix)) {
            return cachedCuidPrefix;
        }
        cuid = ImeCommonParam.getCUID(InputCoreManager.getApplication());
        cachedCuidPrefix = cuid.substring(0, cuid.indexOf("|"));
        return cachedCuidPrefix;
    }

    /**
     * Util method to create the loading indicator
     */
    public static LoadingDrawable createRefreshSpinner(final Context context, final View view) {
        final LoadingDrawable refreshSpinner =
                new LoadingDrawable(context, view);
        double radius = 36.7;
        double centerRadius = 15.6f;
        double innerRadius = 4.8f;
        refreshSpinner.setDimensions(radius, radius, centerRadius, innerRadius, 0, 0);
        final int[] colors = new int[]{0xFF478CFF};
        refreshSpinner.setColorSchemeColors(colors[0]);
        // no arrow
        refreshSpinner.setAlpha(0xff);
        refreshSpinner.setShowArrow(false);
        refreshSpinner.start();
        return refreshSpinner;
    }

    /**
     * The launchers differ only in fixed arguments: noteType 0 for notes and 1 for meetings, and
     * action 3 for both create paths, 5 for both open paths and 4 for joining. Only creating and
     * joining check network and microphone.
     */
    public static void startNoteCreate(Activity activity) {
        startNoteActivity(activity, "", "", true, true, 0, 3, 1);
    }

    public static void openNote(Activity activity, String noteId) {
        startNoteActivity(activity, noteId, "", false, false, 0, 5, 1);
    }

    public static void startMeetingCreate(Activity activity, int memberNum) {
        startNoteActivity(activity, "", "", true, true, 1, 3, memberNum);
    }

    public static void openMeeting(Activity activity, String noteId) {
        startNoteActivity(activity, noteId, "", false, false, 1, 5, 1);
    }

    public static void joinMeeting(Activity activity, String meetingJoinUrl) {
        startNoteActivity(activity, "", meetingJoinUrl, true, true, 1, 4, 100);
    }

    private static void startNoteActivity(final Activity activity, String noteId, String meetingJoinUrl, boolean checkNetwork, boolean needCheckRecord,
                                          int noteType, int action, int memberNum) {
        // Storage is checked first and for every launch; a missing permission shows a long toast
        // and starts nothing.
        if (!PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtil.show(activity, R.string.error_storage_permission, Toast.LENGTH_LONG);
            return;
        }

        if (needCheckRecord && !PermissionUtil.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
            ToastUtil.show(activity, R.string.error_vocie_permission, Toast.LENGTH_LONG);
            return;
        }

        final Intent intent = new Intent(activity, NoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("note_type", noteType);
        intent.putExtra("note_action", action);
        intent.putExtra("key_note_id", noteId);
        intent.putExtra("meeting_jion_url", meetingJoinUrl);
        intent.putExtra("note_member_num", memberNum);

        // Without checkNetwork the activity starts at once. Otherwise it starts only from onOpen,
        // and onClose shows a toast instead.
        if (!checkNetwork) {
            activity.startActivity(intent);
            return;
        }

        NetworkStateReceiver.requestNetworkState(new StateCallback() {
            @Override
            public void onOpen() {
                activity.startActivity(intent);
            }

            @Override
            public void onClose() {
                ToastUtil.show(activity, R.string.cannot_create_net_work_unaviable, Toast.LENGTH_LONG);
            }
        });
    }

    public static String getNoteTypeName(Context context, int noteType) {
        String noteName = "";
        // Any type other than 0 or 1 gives an empty string.
        switch (noteType) {
            case 0:
                noteName = context.getString(R.string.note_name);
                break;
            case 1:
                noteName = context.getString(R.string.meeting_name);
                break;
        }
        return noteName;
    }

    /**
     * Returns a drawable that can be used to show a click feedback on items
     */
    public static Drawable createPressedDrawable(final Context ctx, Drawable base) {
        final StateListDrawable stateDrawable = new StateListDrawable();
        // With a null base, an empty StateListDrawable is returned.
        if (base != null) {
            final Paint paint = new SystemFontTextPaint();
            // The cast requires base to be a BitmapDrawable; any other Drawable type throws
            // ClassCastException.
            final Bitmap baseBitmap = ((BitmapDrawable) base).getBitmap();
            final Bitmap bmp = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final ColorMatrixColorFilter filter =
                    new ColorMatrixColorFilter(GRAYSCALE_MATRIX);
            paint.setColorFilter(filter);
            final Canvas c = new Canvas(bmp);
            c.drawBitmap(baseBitmap, 0, 0, paint);
            Drawable dr = new BitmapDrawable(ctx.getResources(), bmp);
            // The pressed entry must come before the empty state set, because StateListDrawable
            // uses the first match and the empty set matches every state.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, dr);
            stateDrawable.addState(new int[]{}, base);
        }
        return stateDrawable;
    }

    public static long getStoredTimestamp() {
        // Returns 0 when key 79 was never written.
        return PrefsHolder.prefs.getLong(79, 0L);
    }

    public static void setStoredTimestamp(long timestamp) {
        PrefsHolder.prefs.putLong(79, timestamp).apply();
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics and truncates the result, e.g. 3 dp at density 1.5 gives
        // 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Negative indexes clamp to 0 and others wrap by 7, so 9 maps to COLORS[2]; COLORS needs at
     * least 7 entries.
     */
    public static int getColorByIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        return ColorPalette.COLORS[index % 7];
    }

    /**
     * Removes nulls and empty-content paragraphs in place. When lastEmpty is true, an empty
     * paragraph in final position survives, since hasNext() is false only there; a null in that
     * position is still removed. Example: ["a", "", ""] becomes ["a", ""].
     */
    public static List<Paragraph> removeEmptyParagraphs(List<Paragraph> paragraphList, boolean lastEmpty) {
        if (paragraphList == null) {
            return null;
        }
        Iterator<Paragraph> iterator = paragraphList.iterator();
        while (iterator.hasNext()) {
            Paragraph paragraph = iterator.next();
            if (paragraph == null) {
                iterator.remove();
            } else {
                if (!TextUtils.isEmpty(paragraph.getContent())) {
                    continue;
                }
                if (iterator.hasNext() || !lastEmpty) {
                    iterator.remove();
                }
            }
        }
        return paragraphList;
    }

    /**
     * Splits at the marks ，。！？ into clones with ids like id_0 and id_1. A null sentence gives an
     * empty list; empty content or a single piece gives a list holding the original object.
     */
    public static List<Sentence> splitSentence(Sentence sentence) {
        List<Sentence> splitSentences = new ArrayList<>();
        if (sentence == null || TextUtils.isEmpty(sentence.getContent())) {
            if (sentence != null) {
                splitSentences.add(sentence);
            }
            return splitSentences;
        }

        String input = sentence.getContent();
        String regex = "[，。！？]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        // The -1 limit keeps trailing empties, and one trailing empty piece is dropped: "你好，世界。"
        // yields ["你好", "世界", ""], which is trimmed to two pieces.
        String[] result = pattern.split(input, -1);
        if (result.length > 1 && result[result.length - 1].isEmpty()) {
            result = Arrays.copyOf(result, result.length - 1);
        }

        if (result != null && result.length > 1) {
            for (int i = 0; i < result.length; i++) {
                // Marks are reattached in the order found, giving "你好，" and "世界。"; text after the
                // last mark gets none.
                if (matcher.find()) {
                    result[i] += matcher.group();
                }
            }

            for (int i = 0; i < result.length; i++) {
                try {
                    Sentence splitSentence = (Sentence) sentence.clone();
                    splitSentence.setContent(result[i]);
                    splitSentence.setSentenceId(sentence.getSentenceId() + "_" + i);
                    splitSentences.add(splitSentence);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (result != null && result.length == 1) {
            splitSentences.add(sentence);
        }
        return splitSentences;
    }

    /**
     * Removes nulls and empty-content sentences in place; a null or empty list is returned as is.
     */
    public static List<Sentence> removeEmptySentences(List<Sentence> sentenceList) {
        if (sentenceList == null || sentenceList.isEmpty()) {
            return sentenceList;
        }

        Iterator<Sentence> iterator = sentenceList.iterator();
        while (iterator.hasNext()) {
            Sentence sentence = iterator.next();

            if (sentence == null) {
                iterator.remove();
                continue;
            }

            if (TextUtils.isEmpty(sentence.getContent())) {
                iterator.remove();
            }
        }

        return sentenceList;
    }

    public static String getSegmentCountRange() {
        int segmentCount = NoteStore.getInstance().countAllSentences(getCuidPrefix());
        // Upper bounds are inclusive: 0 through 5 give "1-5", and 6 gives "5-10".
        if (segmentCount <= 5) {
            return "1-5";
        } else if (segmentCount <= 10) {
            return "5-10";
        } else if (segmentCount <= 20) {
            return "10-20";
        } else if (segmentCount <= 50) {
            return "20-50";
        } else if (segmentCount <= 100) {
            return "50-100";
        }

        return "100+";
    }

    public static String getMergeResultTag() {
        return "MERGE-RESULT";
    }

    // 32 bytes of PCM per millisecond
    public static long bytesToMillis(long totalPcmBytes) {
        // Float division and then truncation, e.g. 64000 bytes gives 2000 ms and 47 bytes gives 1
        // ms.
        return (long) (totalPcmBytes / 32.0f);
    }
}
