/*
 * Wraps an AlertDialog.Builder with seven content layouts picked by type constant.
 * setContentLayout inflates one layout, caches whichever child views it has and installs it as the
 * builder's view. The text, icon and button setters write to those cached views and skip any that
 * are still null. setItems and setSingleChoiceItems need a list layout. Use it in this order:
 * construct, call setContentLayout, fill in the content, then call showAtBottom or
 * showWithGravity; each show creates a new AlertDialog. dismiss and list item clicks act on the
 * dialog from the latest show.
 */
package com.taldalia.commonres;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Common Alert Dialog. type和应对布局写在此文件中
 */
public class TaldaliaAlertDialog {
    public static final int TYPE_MESSAGE_WITH_ICON = 1;
    public static final int TYPE_MESSAGE_WITH_TITLE = 2;
    public static final int TYPE_TEXT_FIELD = 3;
    public static final int TYPE_PROGRESS = 4;
    public static final int TYPE_LIST_WITH_TITLE = 5;
    public static final int TYPE_SINGLE_CHOICE = 6;
    public static final int TYPE_TITLE_WITH_BUTTONS = 7;
    /**
     * Used to build the list adapters.
     */
    private Context context;
    /**
     * Kept for the object's lifetime; every show creates a fresh dialog from it.
     */
    private AlertDialog.Builder builder;
    /**
     * Null until the first show; list click handlers and dismiss refer to it.
     */
    private AlertDialog dialog;

    /**
     * Filled by setContentLayout; only the current case assigns its fields, so a view found by an
     * earlier call stays cached when a later layout lacks it.
     */
    private TextView titleView, messageView;
    private ImageView iconView;
    private EditText textField;
    private ListView listView;
    private Button button1, button2;
    private TextView button3;

    /**
     * Read at click time by the item click handlers, so the listener from the last setItems or
     * setSingleChoiceItems call wins.
     */
    private DialogInterface.OnClickListener itemListener;

    /**
     * Kept so showDialog can detach it from a dialog made by an earlier show before reusing it.
     */
    private View contentView;

    public TaldaliaAlertDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public TaldaliaAlertDialog(Context context, int themeId) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context, themeId);
    }

    /**
     * Exposes the builder for options this class does not wrap; changes take effect on the next
     * show.
     */
    public AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    public void setContentLayout(int type) {
        // Each case inflates with no parent using the builder's context, so the builder's theme
        // applies, and then finds children through the root view. An unknown type leaves
        // contentView and the builder's view unchanged.
        View view = null;
        switch (type) {
        case TYPE_MESSAGE_WITH_ICON:
            view = LayoutInflater.from(builder.getContext())
                    .inflate(AppResources.CommonLayouts.shiyueres_alertdialog_content_with_icon, null);
            iconView = (ImageView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_icon);
            messageView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_message);
            break;

        case TYPE_MESSAGE_WITH_TITLE:
            view = LayoutInflater
                    .from(builder.getContext())
                    .inflate(AppResources.CommonLayouts.shiyueres_alertdialog_content_with_title, null);
            titleView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_title);
            messageView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_message);
            break;

        // Caching textField here is what later makes showDialog open the window to keyboard input.
        case TYPE_TEXT_FIELD:
            view = LayoutInflater
                    .from(builder.getContext())
                    .inflate(
                            AppResources.CommonLayouts.shiyueres_alertdialog_textfield_with_title,
                            null);
            titleView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_title);
            textField = (EditText) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_textfield);
            break;

        // Title and message views only; the layout itself carries the progress visuals.
        case TYPE_PROGRESS:
            view = LayoutInflater
                    .from(builder.getContext())
                    .inflate(AppResources.CommonLayouts.shiyueres_alertdialog_progress_circle, null);
            titleView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_title);
            messageView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_message);
            break;

        case TYPE_LIST_WITH_TITLE:
            view = LayoutInflater.from(builder.getContext())
                    .inflate(AppResources.CommonLayouts.shiyueres_alertdialog_list_with_title, null);
            titleView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_title);
            listView = (ListView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_list);
            break;

        // Uses the same title and list ids as TYPE_LIST_WITH_TITLE; it differs only in layout and
        // in the item layout chosen by setSingleChoiceItems.
        case TYPE_SINGLE_CHOICE:
            view = LayoutInflater
                    .from(builder.getContext())
                    .inflate(AppResources.CommonLayouts.shiyueres_alertdialog_single_choice, null);
            titleView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_title);
            listView = (ListView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_list);

            break;

        // The only layout with custom buttons; the third one is a TextView rather than a Button.
        case TYPE_TITLE_WITH_BUTTONS:
            view = LayoutInflater
                    .from(builder.getContext())
                    .inflate(
                            AppResources.CommonLayouts.shiyueres_alertdialog_content_with_title_button,
                            null);
            titleView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_title);
            messageView = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_message);
            button1 = (Button) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_customBtn1);
            button2 = (Button) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_customBtn2);
            button3 = (TextView) view.getRootView().findViewById(
                    AppResources.CommonIds.alertdialog_customBtn3);
            break;

        default:
            break;
        }
        if (null != view) {
            contentView = view;
            builder.setView(view);
        }
    }

    /**
     * This and the other text and icon setters write to the cached view at once, so they must
     * follow setContentLayout; before that they do nothing.
     */
    public void setMessage(int id) {
        if (null != messageView) {
            messageView.setText(id);
        }
    }

    public void setMessage(String str) {
        if (null != messageView) {
            messageView.setText(str);
        }
    }

    public void setTitle(int id) {
        if (null != titleView) {
            titleView.setText(id);
        }
    }

    public void setTitle(String str) {
        if (null != titleView) {
            titleView.setText(str);
        }
    }

    /**
     * Only TYPE_MESSAGE_WITH_ICON caches an icon view.
     */
    public void setIcon(int id) {
        if (null != iconView) {
            iconView.setImageResource(id);
        }
    }

    /**
     * Set Button on Position "which"
     * 
     * @param which
     *            The position of button. 0 for button1, 1 for button2, other to button3
     * @param visible
     *            Visibility
     * @param text
     *            Text to display
     * @param listener
     *            Event Listener
     * @param tag
     *            Tag bind to button
     */
    public void setButtonAt(int which, int visible, String text, View.OnClickListener listener,
            Object tag) {
        // Any which other than 0 or 1, such as 2 or -1, goes to button3, and its text gains a
        // trailing ">" (for example "More" shows as "More>").
        if (which == 0) {
            setButton1(visible, text, listener, tag);
        } else if (which == 1) {
            setButton2(visible, text, listener, tag);
        } else {
            setButton3(visible, text + ">", listener, tag);
        }
    }

    /**
     * Set Button1
     * 
     * @param visible
     *            Visibility
     * @param text
     *            Text to display
     * @param listener
     *            Event Listener
     * @param tag
     *            Tag bind to button
     */
    public void setButton1(int visible, String text, View.OnClickListener listener, Object tag) {
        // visible is passed straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or
        // GONE. The tag lets one shared listener tell the buttons apart.
        if (null != button1) {
            button1.setVisibility(visible);
            button1.setOnClickListener(listener);
            button1.setTag(tag);
            button1.setText(text);
        }
    }

    /**
     * Set Button2
     * 
     * @param visible
     *            Visibility
     * @param text
     *            Text to display
     * @param listener
     *            Event Listener
     * @param tag
     *            Tag bind to button
     */
    public void setButton2(int visible, String text, View.OnClickListener listener, Object tag) {
        if (null != button2) {
            button2.setVisibility(visible);
            button2.setOnClickListener(listener);
            button2.setTag(tag);
            button2.setText(text);
        }
    }

    /**
     * Set Button3
     * 
     * @param visible
     *            Visibility
     * @param text
     *            Text to display
     * @param listener
     *            Event Listener
     * @param tag
     *            Tag bind to button
     */
    public void setButton3(int visible, String text, View.OnClickListener listener, Object tag) {
        // button3 is typed as a TextView, so any clickable text view in the layout works here.
        if (null != button3) {
            button3.setVisibility(visible);
            button3.setOnClickListener(listener);
            button3.setTag(tag);
            button3.setText(text);
        }
    }

    /**
     * Must follow setContentLayout with a list type, because listView is used directly. A click
     * reports the zero-based position to the listener and dismisses the dialog; with a null
     * listener no click handler is installed.
     */
    public void setItems(String[] items, DialogInterface.OnClickListener listener) {
        itemListener = listener;
        listView.setAdapter(new ArrayAdapter<String>(context, AppResources.CommonLayouts.shiyueres_alertdialog_simle_list_item,
                items));
        if (itemListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // dialog is read when the click happens, so it is the dialog from the most
                    // recent show.
                    itemListener.onClick(dialog, i);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Build Single Choice Dialog
     * 
     * @param items
     *            Items to display
     * @param itemCheckId
     *            Position of the initially checked item
     * @param listener
     *            Item click listener
     */
    public void setSingleChoiceItems(String[] items, int itemCheckId,
            DialogInterface.OnClickListener listener) {
        itemListener = listener;
        // Same click handling as setItems, but it uses the single-choice item layout.
        listView.setAdapter(new ArrayAdapter<String>(context,
                AppResources.CommonLayouts.shiyueres_alertdialog_single_choice_item, items));
        if (itemListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    itemListener.onClick(dialog, i);
                    dialog.dismiss();
                }
            });
        }
        // Single choice mode lets setItemChecked mark exactly one row; setSelection then scrolls
        // that zero-based position into view.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(itemCheckId, true);
        listView.setSelection(itemCheckId);

    }

    /**
     * Show Dialog At Bottom
     */
    public void showAtBottom() {
        showDialog(Gravity.BOTTOM);
    }

    /**
     * Show Dialog With An Gravity Setting
     */
    public void showWithGravity(int gravity) {
        showDialog(gravity);
    }

    /**
     * Builds a new dialog on every call, replacing the dialog field, so older dialogs are no
     * longer reachable through dismiss.
     */
    private void showDialog(int gravity) {
        if (null != builder) {
            // A view that still has a parent from a previous dialog cannot be added to another, so
            // it is detached first.
            if (null != contentView && contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog = builder.create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The gravity from the caller, such as Gravity.BOTTOM from showAtBottom, positions the
            // window within the screen.
            lp.gravity = gravity;
            window.setAttributes(lp);
            if (null != textField) {
                // set the edit text can focus
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Requests that the soft keyboard be shown when the dialog window takes focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialog.show();
        }
    }

    /**
     * Null before the first show.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Non-null only once a TYPE_TEXT_FIELD layout has been set.
     */
    public EditText getTextField() {
        return textField;
    }

    /**
     * Does nothing before the first show; afterwards it dismisses only the latest dialog.
     */
    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

}
