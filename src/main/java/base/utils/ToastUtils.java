/*
 * Shows toasts on behalf of the given context. Every overload ends in show(Context, CharSequence)
 * with the short duration, except showLong, which asks for the long one. The resource-id forms
 * first turn the id into text through the context.
 */
package base.utils;

import android.content.Context;
import android.widget.Toast;

/** Short and long toasts; the app calls them under several names. */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        // The id is resolved through the given context, so it must name a string resource or
        // getString throws.
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showLong(Context context, CharSequence text) {
        // Builds its own toast instead of going through show, because show always uses
        // LENGTH_SHORT.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showTextToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }
}
