package base.utils;

/** Callbacks of the app's dialogs. */
public class DialogListener {
    public interface OnChoiceListener {
        /** which: true for the positive button, false for the negative one. */
        void onChoice(boolean which);
    }
}
