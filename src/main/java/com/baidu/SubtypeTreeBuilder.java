/*
 * Builds the language, input-type and layout trees that group a locale's keyboards. One tree comes
 * from a subtype and its locale's layouts; a fixed default Chinese tree has eight input types.
 * Display names are held as ValueSource suppliers, so the label text is only produced when get()
 * is called. buildDefaultLanguage also refills the static typeIndex map, which has content only
 * after that method has run.
 */
package com.baidu;

import com.baidu.facemoji.subtype.Subtype;
import com.baidu.facemoji.subtype.SubtypeManager;
import com.baidu.input_heisha.R;

import java.util.HashMap;
import java.util.Map;

public class SubtypeTreeBuilder {

    /**
     * Position of each default input type by name, in the order buildDefaultLanguage adds them;
     * null until that method first runs, and replaced by a new map on each call.
     */
    public static Map<String, Integer> typeIndex;

    /**
     * Wraps one subtype into a language holding a single input type labelled with the subtype's
     * display name, then adds one layout per layout name for its locale. When the layout list is
     * empty, the type is returned with no layouts.
     */
    public static Language buildLanguage(Subtype subtype) {
        Language lang = new Language(16777216, subtype.getLocaleValue());
        ValueSource<String> nameSupplier = nameOf(SubtypeManager.getDisplayName(subtype));

        InputType type = new InputType(android.R.attr.theme, lang.getLocale(), nameSupplier);
        lang.addInputType(type);

        String[] layouts = SubtypeManager.getLayoutsOfLocale(subtype);
        if (!ArrayUtils.isEmpty(layouts)) {
            for (String layout : layouts) {
                // Each layout uses its own name both as its key and as its display label.
                InputLayout layoutItem = new InputLayout(android.R.attr.transcriptMode, layout, nameOf(layout));
                type.addLayout(layoutItem);
            }
        }
        return lang;
    }

    /**
     * Supplier that returns the captured string on every get(), for labels that are already plain
     * text.
     */
    private static ValueSource<String> nameOf(String name) {
        return new ValueSource<String>() {
            @Override
            public String get() {
                return name;
            }
        };
    }

    /**
     * Supplier that reads the string resource on each get() rather than once, and yields null
     * while InputCoreManager has no application.
     */
    private static ValueSource<String> resourceName(int id) {
        return new ValueSource<String>() {
            @Override
            public String get() {
                return InputCoreManager.getApplication() != null ? InputCoreManager.getApplication().getApplicationContext().getString(id) : null;
            }
        };
    }

    /**
     * The first four types get two layouts each: keyboard sizes for three of them, and half or
     * full screen for handwriting.
     */
    public static Language buildDefaultLanguage() {
        typeIndex = new HashMap<>();
        String[] inputtypeNames = new String[]{"拼音", "英文", "手写", "五笔", "笔画", "语音", "仓颉", "注音"};
        String[] keyboardNames = new String[]{"9键", "26键"};
        String[] screenNames = new String[]{"半屏", "全屏"};
        Language zh = new Language(33554432, "zh");
        ValueSource<String> pyLabelName = resourceName(R.string.input_type_py);
        InputType pinyin = new InputType(33619968, inputtypeNames[0], pyLabelName);
        InputLayout pyLayout9 = new InputLayout(33620224, keyboardNames[0], resourceName(R.string.layout_t9));
        pinyin.addLayout(pyLayout9);
        InputLayout pyLayout26 = new InputLayout(33620480, keyboardNames[1], resourceName(R.string.layout_t26));
        pinyin.addLayout(pyLayout26);
        zh.addInputType(pinyin);
        typeIndex.put("拼音", 0);

        ValueSource<String> enLabelName = resourceName(R.string.input_type_en);
        InputType en = new InputType(33685504, inputtypeNames[1], enLabelName);
        InputLayout enLayout9 = new InputLayout(33685760, keyboardNames[0], resourceName(R.string.layout_t9));
        en.addLayout(enLayout9);
        InputLayout enLayout26 = new InputLayout(33686016, keyboardNames[1], resourceName(R.string.layout_t26));
        en.addLayout(enLayout26);
        zh.addInputType(en);
        typeIndex.put("英文", 1);

        ValueSource<String> hwLabelName = resourceName(R.string.input_type_hw);
        InputType hw = new InputType(33751040, inputtypeNames[2], hwLabelName);
        InputLayout hwLayout9 = new InputLayout(33751296, screenNames[0], resourceName(R.string.layout_half));
        hw.addLayout(hwLayout9);
        InputLayout hwLayout26 = new InputLayout(33751552, screenNames[1], resourceName(R.string.layout_full));
        hw.addLayout(hwLayout26);
        zh.addInputType(hw);
        typeIndex.put("手写", 2);

        ValueSource<String> wbLabelName = resourceName(R.string.input_type_wb);
        InputType wb = new InputType(33816576, inputtypeNames[3], wbLabelName);
        InputLayout wbLayout9 = new InputLayout(33816832, keyboardNames[0], resourceName(R.string.layout_t9));
        wb.addLayout(wbLayout9);
        InputLayout wbLayout26 = new InputLayout(33817088, keyboardNames[1], resourceName(R.string.layout_t26));
        wb.addLayout(wbLayout26);
        zh.addInputType(wb);
        typeIndex.put("五笔", 3);

        // This type and the three after it are added with no layouts.
        ValueSource<String> bhLabelName = resourceName(R.string.input_type_bh);
        InputType bh = new InputType(33882112, inputtypeNames[4], bhLabelName);
        zh.addInputType(bh);
        typeIndex.put("笔画", 4);

        ValueSource<String> voiceLabelName = resourceName(R.string.input_type_voice);
        InputType voice = new InputType(33947648, inputtypeNames[5], voiceLabelName);
        zh.addInputType(voice);
        typeIndex.put("语音", 5);

        ValueSource<String> cjLabelName = resourceName(R.string.input_type_cj);
        InputType cj = new InputType(34078720, inputtypeNames[6], cjLabelName);
        zh.addInputType(cj);
        typeIndex.put("仓颉", 6);

        ValueSource<String> zyLabelName = resourceName(R.string.input_type_zy);
        InputType zy = new InputType(34013184, inputtypeNames[7], zyLabelName);
        zh.addInputType(zy);
        // Indices follow the order of addInputType calls, not the type ids: this type is added
        // last and gets 7 although its id is smaller than the previous one's.
        typeIndex.put("注音", 7);

        return zh;
    }

    /**
     * True only for a non-null language whose type equals the id used by buildDefaultLanguage;
     * languages from buildLanguage carry a different id and return false.
     */
    public static boolean isChinese(Language language) {
        return language != null && 33554432 == language.getType();
    }
}
