/*
 * Lists contacts with a name, a matched detail text and a photo, plus SMS, call and email actions.
 * A row click opens the contact. SMS and call use the detail text directly when it reads as a
 * phone number; otherwise they offer a menu of the contact's stored numbers. The email action
 * appears only when the detail text is an email address. An optional display limit caps getCount
 * without trimming the list: setItemsWithLimit sets it and setItems clears it.
 */
package com.taldalia.avatar.search;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.NetworkUtils;
import base.utils.contacts.Contact;
import base.utils.widget.ListDataAdapter;

import com.taldalia.avatar.R;
import com.taldalia.avatar.ui.dialog.MenuDialogs;

import java.util.ArrayList;

public class ContactAdapter extends ListDataAdapter<Contact> {
    /**
     * Zero means no cap; any other value caps getCount.
     */
    private int limit;

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // For example, limit 3 with 10 items shows 3, limit 3 with 2 items shows 2, and limit 0
        // shows all 10.
        return limit == 0 ? super.getCount() : Math.min(limit, super.getCount());
    }

    @Override
    public void setItems(ArrayList<Contact> items) {
        // Plain setItems always drops an earlier limit, so the full list is shown.
        limit = 0;
        super.setItems(items);
    }

    public void setItemsWithLimit(ArrayList<Contact> items, int limit) {
        this.limit = limit;
        super.setItems(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.at_contact_item, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ContactViewHolder) convertView.getTag();
        // Positions are bounded by getCount, so with a cap only the first limit contacts are ever
        // bound.
        final Contact contact = (Contact) getItems()
                .get(position);
        final String displayText = contact.getDisplayText();
        // Null detail text clears the field, so a recycled row does not keep the old text.
        if (displayText != null)
            holder.contactText.setText(displayText);
        else
            holder.contactText.setText("");
        holder.nameText.setText(contact.getDisplayName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.openContact(context,contact.getContactId());
            }
        });

        // All three actions are hidden first, then revealed. SMS and call need any detail text;
        // email also needs that text to be an email address.
        holder.smsButton.setVisibility(View.GONE);
        holder.callButton.setVisibility(View.GONE);
        holder.emailButton.setVisibility(View.GONE);
        if (displayText != null) {
            holder.smsButton.setVisibility(View.VISIBLE);
            holder.callButton.setVisibility(View.VISIBLE);
        }
        if (displayText != null && NetworkUtils.isEmail(displayText)) {
            holder.emailButton.setVisibility(View.VISIBLE);
        }
        holder.smsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus moves to the button before the keyboard is hidden. The cast fails if
                // context is not an Activity, and any such error is swallowed so the action still
                // runs.
                try {
                    v.requestFocus();
                    NetworkUtils.hideKeyboard((Activity) context); // hide key board
                } catch (Exception e) {
                }
                if (displayText == null)
                    return;
                // isNotPhoneNumber returning false means the detail text is itself a number, and
                // it is texted directly. Otherwise the stored numbers are offered, and a contact
                // with no stored numbers gets no response.
                if (!AppUtils.isNotPhoneNumber(displayText)) {
                    NetworkUtils.sendSms(context, displayText);
                    return;
                }
                if (contact.getPhoneNumbers().size() > 0) {
                    final String[] numbers = new String[contact
                            .getPhoneNumbers().size()];
                    contact.getPhoneNumbers().toArray(numbers);

                    MenuDialogs.showMenu(context, context.getString(R.string.at_sendsms_to), numbers, null, new MenuDialogs.MenuItemListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // Checks the chosen index against the array built for this menu.
                            if (index < numbers.length)
                                NetworkUtils.sendSms(context, numbers[index]);
                        }
                    });
                }
            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    v.requestFocus();
                    NetworkUtils.hideKeyboard((Activity) context); // hide key board
                } catch (Exception e) {
                }
                // Same rule as SMS: a null or non-number detail text falls back to the number
                // menu.
                String theNumber = displayText == null || AppUtils.isNotPhoneNumber(displayText) ? null : displayText;
                if (theNumber != null) {
                    NetworkUtils.callNumber(context, theNumber);
                    return;
                }
                if (contact.getPhoneNumbers().size() > 0) {
                    final String[] numbers = new String[contact
                            .getPhoneNumbers().size()];
                    contact.getPhoneNumbers().toArray(numbers);
                    MenuDialogs.showMenu(context, context.getString(R.string.at_call_to), numbers, null, new MenuDialogs.MenuItemListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (index < numbers.length)
                                NetworkUtils.callNumber(context, numbers[index]);
                        }
                    });
                }
            }
        });

        // The photo URI string is parsed on each bind. Without one, the bundled contacts icon is
        // set, so a recycled row does not keep another contact's photo.
        if (contact.getPhotoUri() != null) {
            holder.avatar.setImageURI(Uri.parse(contact.getPhotoUri()));
        } else {
            holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_contacts));
        }

        holder.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.requestFocus();
                    NetworkUtils.hideKeyboard((Activity) context); // hide key board
                } catch (Exception e) {
                }
                // Repeats the email test at click time, matching the visibility rule above.
                if (displayText != null && NetworkUtils.isEmail(displayText))
                    NetworkUtils.sendEmail(context, displayText);
            }
        });
        return convertView;
    }

    /**
     * Holds row views found once in the constructor and reused through the view tag.
     */
    static class ContactViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView contactText;
        LinearLayout emailButton;
        LinearLayout smsButton;
        LinearLayout callButton;

        private void bindViews(View layout) {
            avatar = (ImageView) layout.findViewById(R.id.iconIv);
            nameText = (TextView) layout.findViewById(R.id.nameTv);
            contactText = (TextView) layout.findViewById(R.id.contactTv);
            emailButton = (LinearLayout) layout.findViewById(R.id.emailBtn);
            smsButton = (LinearLayout) layout.findViewById(R.id.smsBtn);
            callButton = (LinearLayout) layout.findViewById(R.id.callBtn);
        }

        ContactViewHolder(View layout) {
            bindViews(layout);
        }
    }
}
