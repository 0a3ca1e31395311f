/*
 * Sends a dictionary sync or delete request as a multipart upload and reports the reply to a
 * UiCallback, using the upload mode as the type. The words part is a lowercase MD5 digest string,
 * then a four-byte little-endian JSON length, then a JSON header with the two section lengths,
 * then each section sealed by ZipLoader and AES-encrypted. The static helpers read that layout
 * back: parseHeader checks the digest and fills a twelve-slot status array, readSection uses it to
 * cut and decrypt one section, and writeDecompressed inflates that section into ch.tmp or en.tmp.
 * trimDictionary fills those same cache files, and buildWordsPacket reads them.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.pub.PreferenceKeys;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Inflater;

import org.json.JSONObject;

public final class DictionaryUploader {
    private UiCallback callback;
    /**
     * Text for the ukey part; when it is null the part is still sent, but empty.
     */
    String content;
    private Cancellable uploadTask;
    private String outputPath;

    public DictionaryUploader(UiCallback ui, String content, String saveTo) {
        callback = ui;
        this.content = content;
        outputPath = saveTo;
    }

    /**
     * Mode 1 sends a "syn" request with words and ukey parts, mode 0 sends a "delete" request with
     * only the ukey part, and any other mode sends just the pcver field. The reply is handled on a
     * pool thread and reported to callback with the same mode.
     */
    public void upload(byte mode) {
        Map<String, String> fields = new HashMap<String, String>();
        List<String> names = new ArrayList<String>();
        List<String> exts = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        byte[] ukeyBytes = buildUkeyPacket();
        switch (mode) {
            case 1:
                fields.put("e", "syn");
                // Sent as 1 or 0 from ImeSettings.outerEnabled, which loadOuterFlag sets from the
                // stored preference.
                fields.put("outer", String.valueOf(ImeSettings.outerEnabled ? 1 : 0));
                // A null packet, caused by any failure while reading or encoding the caches, just
                // leaves the words part out.
                byte[] wordsBytes = buildWordsPacket();
                if (wordsBytes != null) {
                    names.add("words");
                    exts.add("words");
                    data.add(wordsBytes);
                }
                if (ukeyBytes != null) {
                    names.add("ukey");
                    exts.add("ukey");
                    data.add(ukeyBytes);
                }
                break;
            case 0:
                fields.put("e", "delete");
                if (ukeyBytes != null) {
                    names.add("ukey");
                    exts.add("ukey");
                    data.add(ukeyBytes);
                }
                break;
        }
        fields.put("pcver", String.valueOf(RecentTimeStore.get()));
        uploadTask = AccountLocator.getInstance()
                .uploadMultipart(fields, names, exts, data)
                .observeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((ResponseBody) result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        String[] extras = new String[]{"false"};
                        callback.toUI(mode, extras);
                    }

                    void parseResponse(ResponseBody body) {
                        String[] extras;
                        try {
                            byte[] result = body.bytes();
                            // The body is written to outputPath whether or not it parses, and the
                            // result of that write becomes the first extra.
                            boolean saved = FileUtils.writeFile(outputPath, result);
                            String json = new String(result, "UTF-8");
                            // Anything before the first "{" is skipped. getInt throws when status
                            // is missing, and then only a failure reaches the callback.
                            int index = json.indexOf("{");
                            String payload = index >= 0 ? json.substring(index) : json;
                            JSONObject root = new JSONObject(payload);
                            int status = root.getInt("status");
                            extras = new String[]{
                                    saved ? "true" : "false",
                                    String.valueOf(status)
                            };
                        } catch (Exception e) {
                            extras = new String[]{"false"};
                        }
                        callback.toUI(mode, extras);
                    }
                });
    }

    /**
     * Returns null if anything throws. Example: a 30-byte JSON header is preceded by the bytes 30,
     * 0, 0, 0, and parseHeader reads that value back into status[1].
     */
    private byte[] buildWordsPacket() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ByteArrayOutputStream innerBos = new ByteArrayOutputStream();
            String chPath = PathManager.getInstance().getPrivateCachePath("ch.tmp");
            byte[] chData = FileUtils.readFile(chPath, true);
            chData = prepareBytes(chData, true);
            String enPath = PathManager.getInstance().getPrivateCachePath("en.tmp");
            byte[] enData = FileUtils.readFile(enPath, true);
            enData = prepareBytes(enData, false);
            int chLen = chData != null ? chData.length : 0;
            int enLen = enData != null ? enData.length : 0;
            JSONObject wordObj = new JSONObject();
            JSONObject lenObj = new JSONObject();
            lenObj.put("cn", chLen);
            lenObj.put("en", enLen);
            wordObj.put("data_len", lenObj);
            byte[] jsonBytes = wordObj.toString().getBytes("UTF-8");
            // little-endian length of the JSON header
            byte[] header = new byte[]{
                    (byte) (jsonBytes.length & 0xFF),
                    (byte) ((jsonBytes.length >> 8) & 0xFF),
                    (byte) ((jsonBytes.length >> 16) & 0xFF),
                    (byte) ((jsonBytes.length >> 24) & 0xFF)
            };
            innerBos.write(header);
            innerBos.write(jsonBytes);
            if (chLen > 0) {
                innerBos.write(chData);
            }
            if (enLen > 0) {
                innerBos.write(enData);
            }
            byte[] packet = innerBos.toByteArray();
            innerBos.close();
            // parseHeader compares the first 32 bytes of a buffer with this same hash taken over
            // everything after them.
            String digest = new String(EmojiInitializer.md5(packet)).toLowerCase(Locale.US);
            bos.write(digest.toString().getBytes());
            bos.write(packet);
            byte[] result = bos.toByteArray();
            bos.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] buildUkeyPacket() {
        ByteArrayOutputStream innerBos = new ByteArrayOutputStream();
        try {
            if (content != null) {
                byte[] data = content.getBytes("UTF-8");
                if (data != null && data.length > 0) {
                    innerBos.write(data);
                }
            }
            byte[] result = innerBos.toByteArray();
            innerBos.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null input, empty input, or input that becomes empty yields null. With utf16 set, the first
     * two bytes are skipped and the rest is re-encoded from UTF-16LE to UTF-8, so a 10-byte input
     * becomes four UTF-16 code units. A null or empty seal result is returned without encryption.
     */
    private byte[] prepareBytes(byte[] data, boolean utf16) {
        try {
            byte[] result = data;
            if (result != null && result.length > 0 && utf16) {
                String text = new String(result, 2, result.length - 2, "UTF-16LE");
                result = text.getBytes("UTF-8");
            }
            if (result == null || result.length <= 0) {
                return null;
            }
            byte[] sealed = ZipLoader.seal(result);
            if (sealed == null || sealed.length <= 0) {
                return sealed;
            }
            return InputCoreManager.cipher.AESEncrypt(sealed);
        } catch (Exception e) {
            return null;
        }
    }

    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.dispose();
        }
    }

    /**
     * The section offset is status[1] + 36: the JSON length plus the 32-byte digest and the 4-byte
     * length field. The en section follows ch. Example: status[1] = 30 and status[7] = 100 put ch
     * at 66 and en at 166. A length of zero or less returns (byte) 0xfc, which is -4 as an int. A
     * length of 1 or 2, an overrun of the buffer or an empty decrypt returns -1.
     */
    public static final int readSection(byte[] data, int[] status, boolean isCh) {
        byte result = (byte) 0xff;
        int offset = status[1] + 36;
        String path;
        int length;
        if (isCh) {
            length = status[7];
            path = PathManager.getInstance().getPrivateCachePath("ch.tmp");
        } else {
            offset += status[7];
            length = status[8];
            path = PathManager.getInstance().getPrivateCachePath("en.tmp");
        }
        if (length <= 0) {
            result = (byte) 0xfc;
        } else if (length > 2 && length + offset <= data.length) {
            byte[] buf = new byte[length];
            System.arraycopy(data, offset, buf, 0, length);
            byte[] decrypted = InputCoreManager.cipher.AESDecrypt(buf);
            if (decrypted.length > 0) {
                int ret = writeDecompressed(decrypted, isCh, path);
                return (byte) ret;
            }
        }
        return result;
    }

    /**
     * Returns null and leaves status unchanged when the arrays are too small, the buffer is 36
     * bytes or shorter, or the digest differs. Otherwise status[6] stays -1 unless the JSON
     * parses; on a parse, status[0] becomes 1 and checkout_example is returned, or "" when it is
     * absent.
     */
    public static final String parseHeader(byte[] data, int[] status) {
        String digest;
        String result = null;
        if (status != null && status.length >= 12 && data != null && data.length > 36) {
            // 32-character MD5 digest precedes the payload
            digest = new String(data, 0, 32);
            byte[] payload = new byte[data.length - 32];
            System.arraycopy(data, 32, payload, 0, payload.length);
            String actual = new String(EmojiInitializer.md5(payload));
            if (!digest.equalsIgnoreCase(actual)) {
                return null;
            }
            status[6] = -1;
            status[1] = (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8) | ((payload[2] & 0xFF) << 16) | ((payload[3] & 0xFF) << 24);
            if (status[1] > 0 && status[1] + 4 <= payload.length) {
                try {
                    String json = new String(payload, 4, status[1]);
                    JSONObject root = new JSONObject(json);
                    // The status is split into 4-bit fields, lowest first into status[6] and then
                    // into status[2] to status[5]. For 0x12345 that gives 5, 4, 3, 2, 1, and bits
                    // from 20 upward are dropped.
                    int code = root.optInt("status");
                    status[6] = code & 0xF;
                    status[2] = (code >> 4) & 0xF;
                    status[3] = (code >> 8) & 0xF;
                    status[4] = (code >> 12) & 0xF;
                    status[5] = (code >> 16) & 0xF;
                    status[9] = root.optInt("version");
                    status[10] = root.optInt("checkout_num");
                    status[11] = root.optInt("checkin_num");
                    JSONObject dataLen = root.optJSONObject("data_len");
                    if (dataLen != null) {
                        status[7] = dataLen.optInt("cn");
                        status[8] = dataLen.optInt("en");
                    }
                    digest = root.optString("checkout_example");
                    status[0] = 1;
                    return digest;
                } catch (Exception e) {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * The first four bytes hold the inflated size in little-endian order; the rest is a zlib
     * stream. Inflation stops at that size, at the end of the stream, or when the stream stalls.
     * Returns 0 after writing, and (byte) 0xff for input under five bytes, a negative size or any
     * exception.
     */
    public static final byte writeDecompressed(byte[] data, boolean isCh, String outputPath) {
        if (data == null || data.length < 5) {
            return (byte) 0xff;
        }
        FileOutputStream fos = null;
        Inflater inflater = null;
        try {
            int size = (data[0] & 0xFF)
                    | ((data[1] & 0xFF) << 8)
                    | ((data[2] & 0xFF) << 16)
                    | ((data[3] & 0xFF) << 24);
            if (size < 0) {
                return (byte) 0xff;
            }
            inflater = new Inflater();
            inflater.setInput(data, 4, data.length - 4);
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            while (inflated.size() < size && !inflater.finished()) {
                // Each read is capped at the bytes still missing, so the output never exceeds the
                // declared size.
                int n = inflater.inflate(chunk, 0, Math.min(chunk.length, size - inflated.size()));
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                inflated.write(chunk, 0, n);
            }
            inflater.end();
            byte[] output = inflated.toByteArray();
            fos = new FileOutputStream(outputPath);
            int sectionStart;
            int len;
            // ch output becomes UTF-16LE with a leading FF FE mark, which matches the two bytes
            // prepareBytes skips.
            if (isCh) {
                sectionStart = 0;
                if ((output[0] & 0xFF) == 0xEF
                        && (output[1] & 0xFF) == 0xBB
                        && (output[2] & 0xFF) == 0xBF) {
                    sectionStart = sectionStart + 3;
                }
                // UTF-16LE byte order mark
                fos.write(255);
                fos.write(254);
                len = sectionStart;
                for (; sectionStart < output.length; sectionStart++) {
                    // A cut happens only at a newline with at least five bytes since the last cut;
                    // otherwise the text carries into the next chunk. Example: "ab\ncdefg\n" has
                    // no cut at index 2 and writes all nine bytes at index 8. Cuts fall on
                    // newlines, so multibyte characters stay whole.
                    if (output[sectionStart] == '\n' && len + 5 <= sectionStart) {
                        sectionStart = sectionStart + 1;
                        String line = new String(output, len, sectionStart - len, "UTF-8");
                        byte[] bytes = line.getBytes("UTF-16LE");
                        fos.write(bytes);
                        len = sectionStart;
                    }
                }
                // A tail shorter than five bytes after the last cut is not written.
                if (len + 5 <= sectionStart) {
                    String line = new String(output, len, sectionStart - len, "UTF-8");
                    byte[] bytes = line.getBytes("UTF-16LE");
                    fos.write(bytes);
                }
            } else {
                sectionStart = 0;
                if ((output[0] & 0xFF) == 0xEF
                        && (output[1] & 0xFF) == 0xBB
                        && (output[2] & 0xFF) == 0xBF) {
                    sectionStart = sectionStart + 3;
                }
                len = output.length;
                fos.write(output, sectionStart, len - sectionStart);
            }
            fos.close();
            return 0;
        } catch (Exception e) {
            return (byte) 0xff;
        } finally {
            if (inflater != null) {
                inflater.end();
            }
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * Copies the preference under key 106 into ImeSettings.outerEnabled, defaulting to true;
     * without a preference store the flag keeps its value.
     */
    public static final void loadOuterFlag(Context context) {
        PreferenceStore prefs = PrefsHolder.prefs;
        if (prefs != null) {
            boolean outer = prefs.getBoolean(PreferenceKeys.getInstance().getKey(106), true);
            ImeSettings.outerEnabled = outer;
        }
    }

    /**
     * Exports mode 1 words to ch.tmp and mode 2 words to en.tmp, and deletes either file when its
     * count is not positive. Above 150000 ch words the list is reduced under a lock on inputCore,
     * flushed and exported again. Returns true only when that reduction returns a negative value.
     */
    public static final boolean trimDictionary(Context context) {
        loadOuterFlag(context);
        String chPath = PathManager.getInstance().getPrivateCachePath("ch.tmp");
        int usCount = InputCoreManager.inputCore.exportWords(chPath, (byte) 1);
        boolean hasMutex = false;
        if (usCount > 150000) {
            int reduced = -1;
            if (InputCoreManager.inputCore != null) {
                synchronized (InputCoreManager.inputCore) {
                    reduced = InputCoreManager.inputCore.PlUsWordReduce(roundProgress(usCount));
                    InputCoreManager.inputCore.PlFlush();
                }
            }
            if (reduced < 0) {
                hasMutex = true;
            }
            FileUtils.delete(chPath);
            usCount = InputCoreManager.inputCore.exportWords(chPath, (byte) 1);
        } else if (usCount <= 0) {
            FileUtils.delete(chPath);
        }
        String enPath = PathManager.getInstance().getPrivateCachePath("en.tmp");
        if (InputCoreManager.inputCore.exportWords(enPath, (byte) 2) <= 0) {
            FileUtils.delete(enPath);
        }
        return hasMutex;
    }

    /**
     * Gives the share of count above 120000 as a percentage, rounded up to a multiple of 5.
     * Example: 170000 gives 29 after truncation, and 29 % 5 > 0 lifts bucket 5 to 6, giving 30.
     * For counts above 150000 the result runs from 20 to 100.
     */
    public static int roundProgress(int count) {
        int ownCount = count - 120000;
        int percent = (int) (1.0 * ownCount / count * 100.0);
        int bucket = percent / 5;
        return (percent % 5 > 0 ? bucket + 1 : bucket) * 5;
    }
}
