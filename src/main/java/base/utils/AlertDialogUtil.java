package base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.taldalia.avatar.R;

import java.util.ArrayList;

/** Confirm and choice dialogs. */
public class AlertDialogUtil {

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        NetworkUtils.showConfirmDialog(context, message, listener);
    }

    /**
     * A confirm dialog with check boxes: message over choices (by default the one box "delete the
     * downloaded file too"), whose ticks go to choiceListener; title, button texts and the cancel
     * action are optional (null: none, OK, Cancel, nothing).
     */
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener,
                                         String title, String positiveText, String negativeText,
                                         DialogInterface.OnClickListener negativeListener, CharSequence[] choices,
                                         DialogInterface.OnMultiChoiceClickListener choiceListener) {
        CharSequence[] items = choices != null ? choices
                : new CharSequence[] {context.getString(R.string.confirm_delete_file)};
        new AlertDialog.Builder(context, R.style.Theme_CNshiyueres_Dialog_Alert)
                .setTitle(title != null ? title + "\n" + message : message)
                .setMultiChoiceItems(items, null, choiceListener)
                .setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.at_sure), listener)
                .setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.at_cancel), negativeListener)
                .show();
    }

    /**
     * A two-button dialog titled title + label with lines (and note, when not empty) as its text;
     * the buttons report true or false to listener.
     */
    public static void showDialog(Context context, String title, String label, ArrayList<String> lines,
                                  final DialogListener.OnChoiceListener listener, String note) {
        ArrayList<String> text = new ArrayList<String>(lines);
        if (!TextUtils.isEmpty(note)) {
            text.add(note);
        }
        NetworkUtils.showDialog(context, true, title + label, TextUtils.join("\n", text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(false);
                    }
                });
    }
}
