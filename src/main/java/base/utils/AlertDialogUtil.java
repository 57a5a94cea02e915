package base.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;

/** Confirm and choice dialogs. */
public class AlertDialogUtil {

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        NetworkUtils.showConfirmDialog(context, message, listener);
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
