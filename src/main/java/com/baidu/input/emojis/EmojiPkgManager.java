package com.baidu.input.emojis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import com.baidu.ArResourceInfo;
import com.baidu.EmojiRecommendStore;
import com.baidu.PathManager;
import com.baidu.StreamUtils;
import com.baidu.SymbolManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.CoreString;
import com.baidu.util.FileShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The packages of the emoji panel, per tab: 0 emoji, 1 symbols, 2 stickers (tietu), 3 AR. A tab
 * lists its built-in categories (DefaultEmoji; their id is the ordinal, at most two digits) and
 * then the downloaded packages (their uid, longer). Downloaded packages live in the storage under
 * .emoji/&lt;uid&gt;/ (info.ini with Name=, icon.png; symbols sym.ini; stickers numbered .png files
 * and desc.txt with one description a line); their order per tab is kept in preferences.
 */
public class EmojiPkgManager {

    /** The built-in categories; getId() is the ordinal, used as the category id. */
    public enum DefaultEmoji {
        EMOJI_RECENT("最近"),
        EMOJI_HAPPY("表情"),
        EMOJI_BEAR("动物"),
        EMOJI_FOOD("食物"),
        EMOJI_ACTIVITY("活动"),
        EMOJI_TRAVEL("旅行"),
        EMOJI_OBJECT("物品"),
        EMOJI_SYMBOL("符号"),
        EMOJI_FLAG("旗帜"),
        SYM_RECENT("最近"),
        SYM_CHAR_COLLECTION("收藏"),
        SYM_CHAR_HOT("热门"),
        SYM_GROUPCHAR("组合"),
        SYM_WHALE("鲸鱼"),
        SYM_CHAR_KAIXIN("开心"),
        SYM_CHAR_DONGWUYUAN("动物园"),
        SYM_CHAR_GAOGUAI("搞怪"),
        SYM_CHAR_HAIXIU("害羞"),
        SYM_CHAR_JINGYA("惊讶"),
        SYM_CHAR_KUNJUAN("困倦"),
        SYM_CHAR_NANSHOU("难受"),
        SYM_CHAR_SHENGQI("生气"),
        SYM_CHAR_WUYU("无语"),
        SYM_CHAR_XIHUAN("喜欢"),
        SYM_CHAR_XIONGDONGDONG("熊咚咚"),
        SYM_CHAR_DAZHAOHU("打招呼"),
        SYM_DOWNLOAD("下载"),
        TIETU_RECENT("最近"),
        TIETU_RECOMMEND("推荐"),
        TIETU_DOWNLOAD("下载"),
        TIETU_RECOMMENT_TYPE("推荐"),
        AR_RECOMMEND("推荐"),
        AR_MYEMOJI("我的"),
        AR_MANAGER("管理");

        private final String title;

        DefaultEmoji(String title) {
            this.title = title;
        }

        public int getId() {
            return ordinal();
        }

        public String getTitle() {
            return title;
        }
    }

    private static final String[] EMOJI_PKGS = ids(DefaultEmoji.EMOJI_RECENT, DefaultEmoji.EMOJI_HAPPY,
            DefaultEmoji.EMOJI_BEAR, DefaultEmoji.EMOJI_FOOD, DefaultEmoji.EMOJI_ACTIVITY,
            DefaultEmoji.EMOJI_TRAVEL, DefaultEmoji.EMOJI_OBJECT, DefaultEmoji.EMOJI_SYMBOL,
            DefaultEmoji.EMOJI_FLAG);
    public static final DefaultEmoji[] defaultEmojis = {DefaultEmoji.SYM_RECENT,
            DefaultEmoji.SYM_CHAR_COLLECTION, DefaultEmoji.SYM_CHAR_HOT, DefaultEmoji.SYM_GROUPCHAR,
            DefaultEmoji.SYM_WHALE, DefaultEmoji.SYM_CHAR_KAIXIN, DefaultEmoji.SYM_CHAR_DONGWUYUAN,
            DefaultEmoji.SYM_CHAR_GAOGUAI, DefaultEmoji.SYM_CHAR_HAIXIU, DefaultEmoji.SYM_CHAR_JINGYA,
            DefaultEmoji.SYM_CHAR_KUNJUAN, DefaultEmoji.SYM_CHAR_NANSHOU, DefaultEmoji.SYM_CHAR_SHENGQI,
            DefaultEmoji.SYM_CHAR_WUYU, DefaultEmoji.SYM_CHAR_XIHUAN,
            DefaultEmoji.SYM_CHAR_XIONGDONGDONG, DefaultEmoji.SYM_CHAR_DAZHAOHU};
    public static final String[] fixedTietuTabs = ids(DefaultEmoji.TIETU_RECENT, DefaultEmoji.TIETU_RECOMMEND);
    public static final String[] defaultPkgs = fixedTietuTabs;
    /** The built-in packages of the sticker tab, which its bar and pages count before the others. */
    public static final String[] BUILTIN_PKGS = fixedTietuTabs;
    public static final String[] builtinPackages = BUILTIN_PKGS;
    public static final String[] extraPkgs = {};
    private static final DefaultEmoji[] AR_TABS = {DefaultEmoji.AR_RECOMMEND, DefaultEmoji.AR_MYEMOJI};

    /** Cell of the engine's symbol table and of the local symbols; set when they are installed. */
    public static int symCellId;
    public static int localCellId;
    /** Whether newly installed symbol packages go into the engine's cells too. */
    public static boolean installCells = true;

    private static final int TABS = 4;
    private static final String PREFS = "emoji_pkgs";

    private static final String[][] EMOJI_TABLE = {
            {},
            {"😀", "😁", "😂", "🤣", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘", "🙂", "🤗",
                    "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫", "😴", "😌", "😛", "😜",
                    "😝", "😒", "😓", "😔", "😕", "🙃", "😲", "🙁", "😖", "😞", "😟", "😤", "😢", "😭", "😦", "😧",
                    "😨", "😩", "😬", "😰", "😱", "😳", "😵", "😡", "😠", "😷"},
            {"🐶", "🐱", "🐭", "🐹", "🐰", "🦊", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷", "🐸", "🐵", "🐔",
                    "🐧", "🐦", "🐤", "🦆", "🦅", "🦉", "🐺", "🐗", "🐴", "🦄", "🐝", "🐛", "🦋", "🐌", "🐞", "🐢"},
            {"🍏", "🍎", "🍐", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍈", "🍒", "🍑", "🍍", "🥝", "🍅", "🥑",
                    "🍞", "🧀", "🍗", "🍖", "🍔", "🍟", "🍕", "🍜", "🍣", "🍚", "🍰", "🍩", "🍪", "☕", "🍵", "🍺"},
            {"⚽", "🏀", "🏈", "⚾", "🎾", "🏐", "🏉", "🎱", "🏓", "🏸", "🥊", "🎣", "🎽", "🎿", "🏆", "🎮",
                    "🎯", "🎳", "🎲", "🎸", "🎹", "🎺", "🎻", "🎤", "🎧", "🎨", "🎬"},
            {"🚗", "🚕", "🚙", "🚌", "🚎", "🏎", "🚓", "🚑", "🚒", "🚐", "🚚", "🚲", "🛵", "🏍", "🚨", "🚆",
                    "✈", "🚀", "🚁", "⛵", "🚢", "⛽", "🏠", "🏢", "🏥", "🏦", "🏫", "⛪", "🗽", "🗼", "🌋", "🏖"},
            {"⌚", "📱", "💻", "⌨", "🖥", "🖨", "🖱", "💾", "💿", "📷", "📹", "🎥", "📞", "☎", "📺", "📻",
                    "⏰", "💡", "🔦", "🕯", "💰", "💳", "💎", "🔧", "🔨", "🔑", "🎁", "🎈", "✉", "📦", "📌", "✂"},
            {"❤", "💛", "💚", "💙", "💜", "💔", "❣", "💕", "💞", "💓", "💗", "💖", "💘", "💝", "☮", "✝",
                    "☯", "♈", "♉", "♊", "♋", "♌", "♍", "♎", "♏", "♐", "♑", "♒", "♓", "⛎", "✅", "❌"},
            {"🏳", "🏴", "🏁", "🚩", "🇨🇳", "🇭🇰", "🇲🇴", "🇹🇼", "🇯🇵", "🇰🇷", "🇺🇸", "🇬🇧", "🇫🇷", "🇩🇪", "🇮🇹", "🇪🇸",
                    "🇷🇺", "🇨🇦", "🇦🇺", "🇧🇷", "🇮🇳", "🇸🇬"},
    };

    public final List<List<String>> categoryIds = new ArrayList<>();
    public final List<List<String>> names = new ArrayList<>();
    public final List<List<Bitmap>> icons = new ArrayList<>();
    /** The same lists as categoryIds and icons, which the sort page edits. */
    public final List<List<String>> pkgIds = categoryIds;
    public final List<List<Bitmap>> pkgIcons = icons;
    /** Downloaded emoji packages, offered as candidates. */
    public final List<String> packages = new ArrayList<>();
    public final EmojiRecommendStore recommendItems = new EmojiRecommendStore();

    private final Context context;
    private final Map<TietuInfo, String> tietuPaths = new IdentityHashMap<>();
    private boolean loaded;
    /** 0 idle, 1 syncing with the storage, 2 installing a package. */
    private volatile int updateState;
    /** False when the package list no longer matches the store: the next needsSync says so. */
    private boolean upToDate = true;
    /** The lists are rebuilt on the next prepare. */
    private boolean changed;

    public EmojiPkgManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (int i = 0; i < TABS; i++) {
            categoryIds.add(new ArrayList<String>());
            names.add(new ArrayList<String>());
            icons.add(new ArrayList<Bitmap>());
        }
    }

    private static String[] ids(DefaultEmoji... emojis) {
        String[] out = new String[emojis.length];
        for (int i = 0; i < emojis.length; i++) {
            out[i] = String.valueOf(emojis[i].getId());
        }
        return out;
    }

    // ---- storage ----

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() {
        return getRoot() != null;
    }

    /** The folder of the downloaded packages, or null without storage. */
    private static File getRoot() {
        try {
            return new File(PathManager.getInstance().getGlobalExternalPath("/.emoji/"));
        } catch (StoragePermissionException e) {
            return null;
        }
    }

    private static File pkgDir(String uid) {
        File root = getRoot();
        return root == null ? null : new File(root, uid);
    }

    /** The path if that file exists, else null. */
    public static String resolvePath(String path) {
        return path != null && new File(path).isFile() ? path : null;
    }

    public static String resolveFilePath(String path) {
        return resolvePath(path);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<String> registered(int tab) {
        String list = prefs().getString("tab" + tab, "");
        List<String> out = new ArrayList<>();
        for (String uid : list.split(",")) {
            if (uid.length() > 0) {
                out.add(uid);
            }
        }
        return out;
    }

    private void register(int tab, List<String> uids) {
        StringBuilder sb = new StringBuilder();
        for (String uid : uids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(uid);
        }
        prefs().edit().putString("tab" + tab, sb.toString()).apply();
    }

    private static int tabOfType(int type) {
        return type == 1 ? 1 : type == 2 ? 2 : 0;
    }

    // ---- packages ----

    /** Loads the lists once. */
    public synchronized void prepare(boolean force) {
        if (!loaded || force || changed) {
            refresh(true);
            changed = false;
        }
    }

    /** 0 idle, 1 syncing, 2 installing: no package is removed meanwhile. */
    public int getUpdateState() {
        return updateState;
    }

    public synchronized void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Loads the icon of the tab's package again (after it was recycled); false when it can't. */
    public synchronized boolean reloadIcon(int tab, int index) {
        if (tab < 0 || tab >= TABS || index < 0 || index >= categoryIds.get(tab).size()) {
            return false;
        }
        File dir = pkgDir(categoryIds.get(tab).get(index));
        if (dir == null) {
            return false;
        }
        Bitmap icon = BitmapFactory.decodeFile(new File(dir, "icon.png").getPath());
        if (icon == null) {
            return false;
        }
        icons.get(tab).set(index, icon);
        return true;
    }

    /** Unregisters the package and deletes its files, then rebuilds the lists. */
    public synchronized void remove(String uid, int tab) {
        if (uid == null || tab < 0 || tab >= TABS) {
            return;
        }
        List<String> uids = registered(tab);
        uids.remove(uid);
        register(tab, uids);
        File dir = pkgDir(uid);
        if (dir != null) {
            deleteTree(dir);
        }
        refresh(true);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Rebuilds every tab: the built-in categories, then the downloaded packages on the storage. */
    public synchronized void refresh(boolean force) {
        for (int tab = 0; tab < TABS; tab++) {
            List<String> ids = categoryIds.get(tab);
            List<String> tabNames = names.get(tab);
            List<Bitmap> tabIcons = icons.get(tab);
            ids.clear();
            tabNames.clear();
            tabIcons.clear();
            for (DefaultEmoji emoji : builtins(tab)) {
                ids.add(String.valueOf(emoji.getId()));
                tabNames.add(emoji.getTitle());
                tabIcons.add(null);
            }
            for (String uid : registered(tab)) {
                File dir = pkgDir(uid);
                if (dir == null || !dir.isDirectory()) {
                    continue;
                }
                ids.add(uid);
                tabNames.add(readName(dir, uid));
                tabIcons.add(BitmapFactory.decodeFile(new File(dir, "icon.png").getPath()));
            }
        }
        packages.clear();
        for (String id : categoryIds.get(0)) {
            if (id.length() > 2) {
                packages.add(id);
            }
        }
        loaded = true;
    }

    private static DefaultEmoji[] builtins(int tab) {
        switch (tab) {
            case 0: {
                DefaultEmoji[] out = new DefaultEmoji[EMOJI_PKGS.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = DefaultEmoji.values()[Integer.parseInt(EMOJI_PKGS[i])];
                }
                return out;
            }
            case 1:
                return defaultEmojis;
            case 2:
                return new DefaultEmoji[]{DefaultEmoji.TIETU_RECENT, DefaultEmoji.TIETU_RECOMMEND};
            default:
                return AR_TABS;
        }
    }

    private static String readName(File dir, String fallback) {
        String text = readText(new File(dir, "info.ini"));
        if (text != null) {
            for (String line : text.split("\r?\n")) {
                int eq = line.indexOf('=');
                if (eq > 0 && "name".equalsIgnoreCase(line.substring(0, eq).trim())) {
                    return line.substring(eq + 1).trim();
                }
            }
        }
        return fallback;
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(StreamUtils.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Registers the package installed at .emoji/uid (type 1 symbols, 2 stickers, otherwise emoji);
     * false when it is not on the storage.
     */
    public synchronized boolean addPkg(Context ctx, String uid, boolean silent, boolean first,
            int type, boolean update) {
        updateState = 2;
        try {
            return install(uid, first, type);
        } finally {
            updateState = 0;
        }
    }

    private boolean install(String uid, boolean first, int type) {
        File dir = pkgDir(uid);
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        int tab = tabOfType(type);
        List<String> uids = registered(tab);
        if (!uids.contains(uid)) {
            if (first) {
                uids.add(0, uid);
            } else {
                uids.add(uid);
            }
            register(tab, uids);
        }
        refresh(true);
        return true;
    }

    public String getPkgName(String uid, int tab) {
        List<String> ids = categoryIds.get(tab);
        int index = ids.indexOf(uid);
        return index >= 0 ? names.get(tab).get(index) : uid;
    }

    /** The name to show; built-in names are already localized. */
    public String getLocalizedName(String name, int tab) {
        return name;
    }

    /** Whether the registered packages differ from what is on the storage. */
    public synchronized boolean needsSync(boolean force) {
        if (!upToDate) {
            return true;
        }
        File root = getRoot();
        if (root == null) {
            return false;
        }
        List<String> all = new ArrayList<>();
        for (int tab = 0; tab < TABS; tab++) {
            for (String uid : registered(tab)) {
                if (!new File(root, uid).isDirectory()) {
                    return true;
                }
                all.add(uid);
            }
        }
        String[] dirs = root.list();
        if (dirs != null) {
            for (String name : dirs) {
                if (new File(root, name).isDirectory() && !all.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops packages gone from the storage and registers unknown ones found there. */
    public synchronized void syncPkgs(boolean force) {
        File root = getRoot();
        if (root == null) {
            return;
        }
        updateState = 1;
        try {
            syncWith(root);
        } finally {
            updateState = 0;
        }
        upToDate = true;
    }

    private void syncWith(File root) {
        List<String> all = new ArrayList<>();
        for (int tab = 0; tab < TABS; tab++) {
            List<String> kept = new ArrayList<>();
            for (String uid : registered(tab)) {
                if (new File(root, uid).isDirectory()) {
                    kept.add(uid);
                }
            }
            register(tab, kept);
            all.addAll(kept);
        }
        String[] dirs = root.list();
        if (dirs != null) {
            for (String name : dirs) {
                File dir = new File(root, name);
                if (dir.isDirectory() && !all.contains(name)) {
                    int type = new File(dir, "sym.ini").isFile() ? 1 : new File(dir, "desc.txt").isFile() ? 2 : 0;
                    List<String> uids = registered(tabOfType(type));
                    uids.add(name);
                    register(tabOfType(type), uids);
                }
            }
        }
        refresh(true);
    }

    /** Keeps the order of the downloaded packages as the sort page left it. */
    public synchronized void save() {
        for (int tab = 0; tab < TABS; tab++) {
            List<String> uids = new ArrayList<>();
            for (String id : categoryIds.get(tab)) {
                if (id.length() > 2 && !uids.contains(id)) {
                    uids.add(id);
                }
            }
            register(tab, uids);
        }
    }

    /** Forgets every registered package and recommendation (the files stay). */
    public synchronized void reset() {
        prefs().edit().clear().apply();
        recommendItems.clear();
        refresh(true);
    }

    public boolean isEmojiInstalled(String uid) {
        File dir = pkgDir(uid);
        return dir != null && dir.isDirectory();
    }

    /** The downloaded packages as (folder, icon file) pairs; null without storage. */
    public ArrayList<Pair<File, File>> getEmojiFilePairs() {
        File root = getRoot();
        if (root == null) {
            return null;
        }
        ArrayList<Pair<File, File>> out = new ArrayList<>();
        for (int tab = 0; tab < TABS; tab++) {
            for (String uid : registered(tab)) {
                File dir = new File(root, uid);
                if (dir.isDirectory()) {
                    out.add(new Pair<File, File>(dir, new File(dir, "icon.png")));
                }
            }
        }
        return out;
    }

    // ---- emoji characters ----

    public static boolean isEmojiChar(char c) {
        return Character.isSurrogate(c) || isEmojiChar((int) c);
    }

    public static boolean isEmojiChar(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF)
                || codePoint == 0x2B50 || codePoint == 0x2B55 || codePoint == 0x3030
                || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
    }

    private static boolean isEmojiText(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmojiChar(cp) && cp != 0xFE0F && cp != 0x200D) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /** Whether the candidate is an emoji this manager can show. */
    public boolean matches(CoreString candidate) {
        return candidate != null && isEmojiText(candidate.value);
    }

    /** Emoji are drawn by the system font, so every emoji text counts as installed. */
    public boolean isInstalled(String value) {
        return isEmojiText(value);
    }

    /** A candidate for that emoji text, or null when it is none. */
    public CoreString findCoreString(String text) {
        if (!isEmojiText(text)) {
            return null;
        }
        CoreString cs = new CoreString();
        cs.value = text;
        return cs;
    }

    public CoreString findEmoji(String text) {
        return findCoreString(text);
    }

    /**
     * Fills out from index on with the emoji of that built-in category (EMOJI_* ordinal), page
     * after page of the room left; returns how many it put.
     */
    public int fillCandidates(CoreString[] out, int index, int category, int page) {
        if (out == null || category < 0 || category >= EMOJI_TABLE.length || index >= out.length) {
            return 0;
        }
        String[] emoji = EMOJI_TABLE[category];
        int room = out.length - index;
        int start = Math.max(0, page) * room;
        int count = 0;
        for (int i = start; i < emoji.length && count < room; i++, count++) {
            CoreString cs = out[index + count] != null ? out[index + count] : new CoreString();
            cs.value = emoji[i];
            cs.index = i;
            out[index + count] = cs;
        }
        return count;
    }

    /** Draws the emoji text in rect, centred or at its left. */
    public void drawEmoji(String value, int index, Canvas canvas, Paint paint, Rect rect, boolean center) {
        if (value == null || canvas == null || rect == null) {
            return;
        }
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = center ? rect.exactCenterX() : rect.left;
        float y = rect.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(value, x, y, paint);
        paint.setTextAlign(align);
    }

    // ---- symbols and stickers ----

    /** The downloaded symbol package of that uid (its sym.ini), or null. */
    public SymPkgInfo findSymPkg(String uid) {
        File dir = pkgDir(uid);
        String text = dir == null ? null : readText(new File(dir, "sym.ini"));
        return text == null ? null : SymbolManager.parseSymPkg(text);
    }

    private static File[] stickerFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> out = new ArrayList<>();
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (f.isFile() && !n.equals("icon.png") && (n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".jpg"))) {
                out.add(f);
            }
        }
        File[] sorted = out.toArray(new File[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    /** The stickers of the package: (cell number, image path). */
    @SuppressWarnings("unchecked")
    public Pair<Integer, String>[] getTietuPairs(String uid) {
        File[] files = stickerFiles(pkgDir(uid));
        Pair<Integer, String>[] pairs = new Pair[files.length];
        for (int i = 0; i < files.length; i++) {
            pairs[i] = new Pair<Integer, String>(i, files[i].getPath());
        }
        return pairs;
    }

    /** One description per sticker (desc.txt, a line each). */
    public String[] getTietuDescs(String uid) {
        File dir = pkgDir(uid);
        String text = dir == null ? null : readText(new File(dir, "desc.txt"));
        int count = stickerFiles(dir).length;
        String[] descs = new String[count];
        if (text != null) {
            String[] lines = text.split("\r?\n");
            for (int i = 0; i < count && i < lines.length; i++) {
                descs[i] = lines[i].trim();
            }
        }
        return descs;
    }

    /** Packages the user made (they hold edit.flag) can be edited. */
    public boolean isTietuEditable(String uid) {
        File dir = pkgDir(uid);
        return dir != null && new File(dir, "edit.flag").isFile();
    }

    /** The sticker at cellId of the package, named by its description. */
    public TietuInfo getTietuInfo(String uid, int cellId) {
        File[] files = stickerFiles(pkgDir(uid));
        if (cellId < 0 || cellId >= files.length) {
            return null;
        }
        TietuInfo info = new TietuInfo();
        String[] descs = getTietuDescs(uid);
        info.Name = descs[cellId] != null ? descs[cellId] : files[cellId].getName();
        synchronized (tietuPaths) {
            tietuPaths.put(info, files[cellId].getPath());
        }
        return info;
    }

    public String getTietuPath(TietuInfo info, String uid) {
        synchronized (tietuPaths) {
            return info == null ? null : tietuPaths.get(info);
        }
    }

    /** Sends the sticker's image to the app being typed in; then runs onSent. */
    public void sendTietu(String uid, int cellId, String editorPackage, Runnable onSent) {
        Pair<Integer, String>[] pairs = getTietuPairs(uid);
        if (cellId < 0 || cellId >= pairs.length) {
            return;
        }
        if (sendImage(pairs[cellId].second, editorPackage) && onSent != null) {
            onSent.run();
        }
    }

    /** Whether the AR emoji's file is there to send. */
    public boolean isAvailable(ArResourceInfo info, String editorPackage) {
        return info != null && info.localPath != null && new File(info.localPath).isFile();
    }

    public boolean sendArEmoji(ArResourceInfo info, String editorPackage) {
        return isAvailable(info, editorPackage) && sendImage(info.localPath, editorPackage);
    }

    private boolean sendImage(String path, String editorPackage) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        Uri uri = FileShareUtils.getUri(context, path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path.toLowerCase().endsWith(".gif") ? "image/gif" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (editorPackage != null) {
            intent.setPackage(editorPackage);
        }
        FileShareUtils.addPermission(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
