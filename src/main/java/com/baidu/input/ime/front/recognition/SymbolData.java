/*
 * Describes one recognized span of text: its half-open position [start, end), its matched content,
 * a type and an extra int. Every user action on the span is routed to its SymbolType. SymbolData
 * and SymbolType both implement SymbolProvider, and the span forwards execute and the shortcut
 * resource lookups to its type, falling back to false, 0 or null when the type is null. Each
 * SymbolType constant supplies its own action (a clipboard copy with a toast, or a launch by
 * numeric code through ActivityLauncher), its name, icon and banner resources, and a cached array
 * of shortcut options. Two comparators let callers order spans by position or by type priority.
 */
package com.baidu.input.ime.front.recognition;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.ActivityLauncher;
import com.baidu.ClipboardUtils;
import com.baidu.ClipboardWatcher;
import com.baidu.ExpressData;
import com.baidu.ShortcutOption;
import com.baidu.SymbolProvider;
import com.baidu.ToastUtil;
import com.baidu.input_heisha.R;

import java.util.Comparator;

/**实现新符號類型后的步驟：
 * 
 *   1.SymbolType中添加对应的实现
 **/
public class SymbolData implements SymbolProvider {

    /**
     * Orders spans by ascending start offset; for starts 3 and 7 the result is -4, so the span at
     * 3 sorts first. End offsets are not consulted, so spans sharing a start compare as equal.
     */
    public static final Comparator<SymbolData> startComparator = new Comparator<SymbolData>(){

        @Override
        public int compare(SymbolData lhs, SymbolData rhs) {
            return lhs.start - rhs.start;
        }

    };

    /**
     * Orders spans by their type's visibilityPriority, lowest first: EXPRESS (1) sorts before
     * VERIFICATION (2), and NUMBER (6) comes last. getType() is dereferenced, so both spans need a
     * non-null type here.
     */
    public static final Comparator<SymbolData> priorityComparator = new Comparator<SymbolData>() {

        @Override
        public int compare(SymbolData lhs, SymbolData rhs) {
            return lhs.getType().visibilityPriority - rhs.getType().visibilityPriority;
        }

    };

    /**
     * Inclusive start offset, used by overlaps, startComparator, equals and hashCode.
     */
    private final int start;
    /**
     * Exclusive end offset: overlaps treats a span ending at 5 and one starting at 5 as disjoint.
     */
    private final int end;
    /**
     * The recognized text, which toString returns and the type actions read through getContent.
     */
    private final String content;
    /**
     * May be null; the SymbolProvider methods below check for that instead of throwing.
     */
    private final SymbolType symbolType;
    /**
     * Carried unchanged and exposed only through getExtra; it plays no part in equality or
     * ordering.
     */
    private final int extra;

    /**
     * No checks are made, so start <= end and a non-null type are up to the caller, and
     * priorityComparator depends on the type being set.
     */
    public SymbolData(int start, int end, String content, SymbolType symbolType, int extra) {
        super();
        this.start = start;
        this.end = end;
        this.content = content;
        this.symbolType = symbolType;
        this.extra = extra;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public SymbolType getType() {
        return symbolType;
    }

    public int getExtra() {
        return extra;
    }

    public String getContent() {
        return content;
    }
    /**
     * Returns only the content, so printing a span shows the matched text without offsets or type.
     */
    @Override
    public String toString() {
        return content;
    }

    public boolean overlaps(SymbolData o) {
        // Spans are half-open [start, end); this span's endpoints are tested against o, and o's
        // start against this span, so a span that contains o also overlaps it.
        // For example, [2,5) against [4,8) is true because end 5 lies in (4,8], while [5,8)
        // against [2,5) is false, so touching spans do not overlap.
        return (this.start >= o.start && this.start < o.end)
                || (this.end > o.start && this.end <= o.end)
                || (o.start >= this.start && o.start < this.end);
    }

    /**
     * Hashes only end and start, matching equals; for start 2 and end 5 the result is 31 * (31 * 1
     * + 5) + 2 = 1118.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + end;
        result = prime * result + start;
        return result;
    }

    /**
     * Spans are equal when they share runtime class, start and end; content, type and extra are
     * ignored. In a hash set, a second span over the same range with a different type is therefore
     * treated as a duplicate.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing runtime classes rather than using instanceof means an object of another class
        // never equals this one, even with the same span.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SymbolData other = (SymbolData) obj;
        if (end != other.end) {
            return false;
        }
        if (start != other.start) {
            return false;
        }
        return true;
    }

    /**
     * Forwards to the type's action, which acts on the data argument rather than on this; a null
     * type yields false without running anything.
     */
    @Override
    public boolean execute(Context context, SymbolData data) {
        return symbolType != null && symbolType.execute(context, data);
    }

    /**
     * A result of 0 stands for no resource when the type is null; the icon and banner lookups
     * below use the same fallback.
     */
    @Override
    public int getShortcutNameRes(Context context) {
        return symbolType != null ? symbolType.getShortcutNameRes(context) : 0;
    }

    @Override
    public int getShortcutIconRes(Context context) {
        return symbolType != null ? symbolType.getShortcutIconRes(context) : 0;
    }

    @Override
    public int getBannerRes(Context context) {
        return symbolType != null ? symbolType.getBannerRes(context) : 0;
    }

    /**
     * Yields null rather than an empty array when there is no type, so callers must check before
     * iterating.
     */
    @Override
    public  ShortcutOption[] getShortcutOptions() {
        return symbolType != null ? symbolType.getShortcutOptions() : null;
    }

    /**
     * Each constant fixes an id, a visibilityPriority and a display-name string resource, and
     * overrides execute, getShortcutOptions and the name, icon and banner lookups with its own
     * values. Every shortcut array begins with the constant itself as the primary option.
     */
    public enum SymbolType implements SymbolProvider {
        VERIFICATION(4, 2, R.string.front_type_verification) {
            // Null until getShortcutOptions first runs; it then holds the cached array, so later
            // calls return the same array object.
            ShortcutOption[] mutipleShortcutOpts = null;

            // Null data or empty content returns false before any watcher or clipboard state is
            // touched.
            @Override
            public boolean execute(Context context, SymbolData data) {
                if (data != null) {
                    String verification = data.getContent();

                    if (TextUtils.isEmpty(verification)) {
                        return false;
                    }

                    // The watcher gets the text as its last preview and has recording turned off
                    // before the copy, so both settings are already in place when the clipboard
                    // changes.
                    ClipboardWatcher.setLastPreviewText(verification);
                    ClipboardWatcher.setRecordEnabled(false);

                    ClipboardUtils.copyToClipboard(context, verification);
                    // The toast is shown with the application context rather than the passed-in
                    // context.
                    ToastUtil.show(context.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd,
                            Toast.LENGTH_SHORT);
                    return true;
                }

                return false;
            }

            @Override
            public ShortcutOption[] getShortcutOptions() {
                // The assignment inside the conditional fills the cache on the first call; later
                // calls return that same one-element array.
                return mutipleShortcutOpts == null ? mutipleShortcutOpts = new ShortcutOption[]{this} : mutipleShortcutOpts;
            }

            @Override
            public int getShortcutNameRes(Context context) {
                return R.string.front_shortcut_verification;
            }

            @Override
            public int getShortcutIconRes(Context context) {
                // The selector icon and banner are shared with NUMBER, so both types display the
                // same images.
                return R.drawable.front_shortcut_number_selector;
            }

            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_number;
            }
        },
        WEB_URL(2, 3, R.string.front_type_weburl) {
            ShortcutOption[] mutipleShortcutOpts = null;

            @Override
            public boolean execute(Context context, SymbolData data) {
                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                    ActivityLauncher.launchByCode(context, (byte) 53, data.getContent());
                    return true;
                }

                return false;
            }

            @Override
            public ShortcutOption[] getShortcutOptions() {
                return mutipleShortcutOpts == null ? mutipleShortcutOpts = new ShortcutOption[]{this} : mutipleShortcutOpts;
            }

            @Override
            public int getShortcutNameRes(Context context) {
                return R.string.front_shortcut_weburl;
            }

            @Override
            public int getShortcutIconRes(Context context) {
                return R.drawable.front_shortcut_weburl_selector;
            }

            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_weburl;
            }
        },
        EMAIL(1, 4, R.string.front_type_email) {
            ShortcutOption[] mutipleShortcutOpts = null;

            // Launches code 65 with the content; null data or empty content returns false.
            @Override
            public boolean execute(Context context, SymbolData data) {
                if (data != null) {
                    String email = data.getContent();

                    if (TextUtils.isEmpty(email)) {
                        return false;
                    }

                    ActivityLauncher.launchByCode(context, (byte) 65, email);
                    return true;
                }

                return false;
            }

            @Override
            public ShortcutOption[] getShortcutOptions() {
                return mutipleShortcutOpts == null ? mutipleShortcutOpts = new ShortcutOption[]{this} : mutipleShortcutOpts;
            }

            @Override
            public int getShortcutNameRes(Context context) {
                return R.string.front_shortcut_email;
            }

            @Override
            public int getShortcutIconRes(Context context) {
                return R.drawable.front_shortcut_email_selector;
            }

            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_email;
            }
        },
        EXPRESS(5, 1, R.string.front_type_express) {
            ShortcutOption[] mutipleShortcutOpts = null;

            // Runs only for data that is an ExpressData, and needs both the content and
            // getExpressInfo to be non-empty. They are joined by one space, so content 12345 and
            // info X launch code 53 with "12345 X"; any other data returns false.
            @Override
            public boolean execute(Context context, SymbolData data) {
                if (data != null && data instanceof ExpressData) {
                    String expressNumber = data.getContent();
                    String expressName = ((ExpressData) data).getExpressInfo();
                    if (TextUtils.isEmpty(expressNumber) || TextUtils.isEmpty(expressName)){
                        return false;
                    }
                    ActivityLauncher.launchByCode(context, (byte) 53, expressNumber + " " + expressName);
                    return true;
                }

                return false;
            }

            @Override
            public ShortcutOption[] getShortcutOptions() {
                return mutipleShortcutOpts == null ? mutipleShortcutOpts = new ShortcutOption[]{this} : mutipleShortcutOpts;
            }

            @Override
            public int getShortcutNameRes(Context context) {
                return R.string.front_shortcut_express;
            }

            @Override
            public int getShortcutIconRes(Context context) {
                return R.drawable.front_shortcut_express_selector;
            }

            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_express;
            }
        },
        TELPHONE(3, 5, R.string.front_type_phone) {
            ShortcutOption[] mutipleShortcutOpts = null;

            @Override
            public boolean execute(Context context, SymbolData data) {
                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                    ActivityLauncher.launchByCode(context, (byte) 66, data.getContent());
                    return true;
                }

                return false;
            }

            // Builds three options on the first call. The constant itself launches code 66, an
            // option named by the phone SMS string launches code 67, and one named by the
            // add-contact string launches code 68, each with the content as argument.
            @Override
            public ShortcutOption[] getShortcutOptions() {
                return mutipleShortcutOpts == null ? mutipleShortcutOpts = new ShortcutOption[]{
                        this,
                        new ShortcutOption() {
                            @Override
                            public boolean execute(Context context, SymbolData data) {
                                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                                    ActivityLauncher.launchByCode(context, (byte) 67, data.getContent());
                                    return true;
                                }

                                return false;
                            }

                            @Override
                            public int getShortcutNameRes(Context context) {
                                return R.string.front_shortcut_mutiple_phone_sms;
                            }

                        },
                        new ShortcutOption() {
                            @Override
                            public boolean execute(Context context, SymbolData data) {
                                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                                    ActivityLauncher.launchByCode(context, (byte) 68, data.getContent());
                                    return true;
                                }

                                return false;
                            }

                            @Override
                            public int getShortcutNameRes(Context context) {
                                return R.string.front_shortcut_mutiple_phone_addcontact;
                            }

                        },
                } : mutipleShortcutOpts;
            }

            @Override
            public int getShortcutNameRes(Context context) {
                return R.string.front_shortcut_phone;
            }

            @Override
            public int getShortcutIconRes(Context context) {
                return R.drawable.front_shortcut_phone_selector;
            }

            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_phone;
            }
        },
        NUMBER(6, 6, R.string.front_type_number) {
            ShortcutOption[] mutipleShortcutOpts = null;

            // Same flow as VERIFICATION: watcher update, clipboard copy, then the success toast;
            // empty content returns false.
            @Override
            public boolean execute(Context context, SymbolData data){
                if (data != null) {
                    String number = data.getContent();

                    if (TextUtils.isEmpty(number)) {
                        return false;
                    }

                    ClipboardWatcher.setLastPreviewText(number);
                    ClipboardWatcher.setRecordEnabled(false);

                    ClipboardUtils.copyToClipboard(context, number);
                    ToastUtil.show(context.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd,
                            Toast.LENGTH_SHORT);
                    return true;
                }

                return false;
            }

            @Override
            public ShortcutOption[] getShortcutOptions() {
                return mutipleShortcutOpts == null ? mutipleShortcutOpts = new ShortcutOption[]{this} : mutipleShortcutOpts;
            }

            @Override
            public int getShortcutNameRes(Context context) {
                return R.string.front_shortcut_number;
            }

            @Override
            public int getShortcutIconRes(Context context) {
                return R.drawable.front_shortcut_number_selector;
            }

            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_number;
            }
        };

        /**
         * Lower values sort earlier in priorityComparator; each value from 1 to 6 is used once
         * across the six constants.
         */
        private final int visibilityPriority;
        /**
         * Each id from 1 to 6 is used once, but not in declaration order: EMAIL has id 1 though it
         * is declared third.
         */
        private final int id;
        /**
         * String resource id for the type's display name, returned by getTypeName.
         */
        private final int typeName;

        /**
         * Arguments arrive as id, priority, name, so VERIFICATION(4, 2, ...) has id 4 and priority
         * 2 even though the fields are declared priority first.
         */
        SymbolType(int id, int visibilityPriority, int typeName) {
            this.id = id;
            this.visibilityPriority = visibilityPriority;
            this.typeName = typeName;
        }

        public int getTypeName() {
            return typeName;
        }

        public int getId() {
            return id;
        }

        /**
         * Fallback action that toasts the constant's name followed by the content, using the
         * passed context directly; each constant shown here overrides it.
         */
        @Override
        public boolean execute(Context context, SymbolData data){
            if (data != null) {
                ToastUtil.show(context, this.name() + " " + data.getContent(), Toast.LENGTH_SHORT);
                return true;
            }

            return false;
        }
    }
}
