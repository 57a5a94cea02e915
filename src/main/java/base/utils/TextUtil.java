package base.utils;

/** Text measures. */
public class TextUtil {
    /** The length of text with each character beyond Latin-1 (e.g. Chinese) counted twice. */
    public static int countCharacters(String text) {
        return NetworkUtils.getTextLength(text);
    }
}
