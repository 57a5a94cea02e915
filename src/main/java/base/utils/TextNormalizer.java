package base.utils;

import android.icu.text.Transliterator;

/** Turns names into a searchable Latin form: Chinese characters become pinyin, accents go. */
public class TextNormalizer {
    private static TextNormalizer instance;

    private final Transliterator transliterator =
            Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; [:Separator:] Remove");

    public static synchronized TextNormalizer getInstance() {
        if (instance == null) {
            instance = new TextNormalizer();
        }
        return instance;
    }

    /** e.g. "张三" becomes "zhangsan". */
    public synchronized String normalize(String text) {
        return transliterator.transliterate(text);
    }
}
