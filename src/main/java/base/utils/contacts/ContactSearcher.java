/*
 * Searches the device contacts for a typed query and hands back a ranked list with a display text
 * per contact. search() runs an Android Filter, whose performFiltering gathers candidate contact
 * ids by name and, for phone-like text, by number. It then loads their phone, email and nickname
 * rows through queryContacts, ranks the contacts by how the query appears in the name, and picks
 * each one's display text. publishResults passes the list to the last registered callback. One
 * shared instance holds the context and callback, so setContext must come before search.
 */
package base.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Filter;

import base.utils.TextNormalizer;
import base.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactSearcher {

    private static ContactSearcher instance;

    /**
     * Lazily creates the one shared searcher. It is synchronized so that concurrent first calls
     * cannot build two instances.
     */
    public static synchronized ContactSearcher getInstance() {
        if (instance == null)
            instance = new ContactSearcher();
        return instance;
    }

    /**
     * Passed to every content resolver query in performFiltering. It must be set before the first
     * search runs.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each search call replaces this, so any filter result that is still pending is delivered to
     * the most recent callback.
     */
    private ResultCallback callback;

    public interface ResultCallback {
        void onResults(ArrayList<Contact> contacts);
    }

    private ContactFilter filter;

    /**
     * Does the searching on Filter's worker thread in performFiltering and reports on the UI
     * thread in publishResults. It reads the outer context and callback fields.
     */
    private class ContactFilter extends Filter {

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            if (callback != null) {
                // Results are null when the query was too short, matched nothing, or produced no
                // contacts, and in that case the callback receives null.
                callback.onResults(results != null ? (ArrayList<Contact>) results.values : null);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            // A query must be non-empty and count more than one character under
            // TextUtil.countCharacters; otherwise results stays null.
            if (!TextUtils.isEmpty(constraint) && TextUtil.countCharacters(constraint.toString()) > 1) {
                String sequence = constraint.toString();
                ArrayList<String> candidateContactIds = new ArrayList<>();
                //在姓名中寻找
                collectNameContactIds(context, sequence, candidateContactIds);
                //在号码进行寻找
                if (PhoneNumberUtils.isGlobalPhoneNumber(sequence)) {
                    // Number lookup runs only when the text looks like a phone number. Its ids go
                    // into the same list as the name matches, without duplicates.
                    collectPhoneContactIds(context, sequence, candidateContactIds);
                }
                // Phone-like text goes on even with no candidate ids, because queryContacts then
                // also matches the Phone.NUMBER column with a LIKE pattern.
                if (candidateContactIds.size() > 0 || PhoneNumberUtils.isGlobalPhoneNumber(sequence)) {
                    ArrayList<Contact> contacts = queryContacts(context, candidateContactIds, constraint.toString());
                    if (contacts != null && contacts.size() > 0) {
                        //1.完全匹配
                        ArrayList<Contact> completeContacts = new ArrayList<>();
                        //2.匹配字符是前缀
                        ArrayList<Contact> startWithContacts = new ArrayList<>();
                        //3.匹配字符是中间
                        ArrayList<Contact> withinContacts = new ArrayList<>();
                        //4.在转换后的文本中进行匹配
                        ArrayList<Contact> pinyinWithinContacts = new ArrayList<>();
                        //5.其他
                        ArrayList<Contact> otherContacts = new ArrayList<>();

                        // Splits contacts into five tiers that are later concatenated in this
                        // order. For the query "an": "An" is an exact match, "Anna" starts with
                        // it, "Dan" (index 1) and "Joanne" (index 2) contain it, names matching
                        // only after TextNormalizer form a fourth tier, and the rest come last.
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact contact = contacts.get(i);
                            String text = contact.getDisplayName().toLowerCase();
                            if (text.equalsIgnoreCase(sequence)) {
                                completeContacts.add(contact);
                            } else if (text.startsWith(sequence.toLowerCase())) {
                                startWithContacts.add(contact);
                            } else if (text.indexOf(sequence.toLowerCase()) >= 0) {
                                // Keeps withinContacts sorted by ascending matchIndex by inserting
                                // before the first entry with a larger index. The strict less-than
                                // keeps contacts with equal indexes in arrival order. For example,
                                // indexes arriving as 3, 1, 3 end up ordered 1, 3, 3.
                                int matchIndex = text.indexOf(sequence.toLowerCase());
                                contact.matchIndex = matchIndex;
                                boolean needAppend = false;
                                for (int j = 0; j < withinContacts.size(); j++) {
                                    if (matchIndex < withinContacts.get(j).matchIndex) {
                                        needAppend = true;
                                        withinContacts.add(j, contact);
                                        break;
                                    }
                                }
                                if (!needAppend) {
                                    withinContacts.add(contact);
                                }
                            } else {
                                // Both the name and the query go through TextNormalizer before
                                // comparison. Matches here are inserted by position in the same
                                // way as the middle tier.
                                String pinyinText = TextNormalizer.getInstance().normalize(text).toLowerCase();
                                int pinyinMatchIndex = pinyinText.indexOf(TextNormalizer.getInstance().normalize(sequence).toLowerCase());
                                if (pinyinMatchIndex >= 0) {
                                    contact.matchIndex = pinyinMatchIndex;
                                    boolean needAppend = false;
                                    for (int j = 0; j < pinyinWithinContacts.size(); j++) {
                                        if (pinyinMatchIndex < pinyinWithinContacts.get(j).matchIndex) {
                                            needAppend = true;
                                            pinyinWithinContacts.add(j, contact);
                                            break;
                                        }
                                    }
                                    if (!needAppend) {
                                        pinyinWithinContacts.add(contact);
                                    }
                                } else {
                                    otherContacts.add(contact);
                                }
                            }
                        }
                        // Refills the list returned by queryContacts in tier order, so the
                        // reported list and count follow the ranking.
                        contacts.clear();
                        contacts.addAll(completeContacts);
                        contacts.addAll(startWithContacts);
                        contacts.addAll(withinContacts);
                        contacts.addAll(pinyinWithinContacts);
                        contacts.addAll(otherContacts);
                        results = new FilterResults();
                        results.values = contacts;
                        results.count = contacts.size();
                        // Picks the display text for each contact: first the joined phone numbers,
                        // then a data value containing the query, then any non-null data value.
                        // The text may stay null if none exists.
                        for (Contact contact : contacts) {
                            contact.setDisplayText(null);
                            // Moves the first number containing the query to the front. The break
                            // right after the move ends the for-each loop before it steps over the
                            // changed list.
                            for (String value : contact.getPhoneNumbers()) {
                                if (value != null && value.contains(constraint)) {
                                    contact.getPhoneNumbers().remove(value);
                                    contact.getPhoneNumbers().add(0, value);
                                    break;
                                }
                            }
                            // Joins the non-null numbers with a full-width comma, so a matching
                            // number shows first.
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < contact.getPhoneNumbers().size(); j++) {
                                String phone = contact.getPhoneNumbers().get(j);
                                if (phone != null) {
                                    builder.append(phone);
                                    if (j < contact.getPhoneNumbers().size() - 1) {
                                        builder.append("，");
                                    }
                                }
                            }
                            if (builder.length() > 0) {
                                contact.setDisplayText(builder.toString());
                            }
                            // Used only when the contact has no non-null phone number: shows the
                            // first email, nickname or other value that contains the query.
                            if (contact.getDisplayText() == null) {
                                for (String value : contact.getOtherValues()) {
                                    if (value != null && value.contains(constraint)) {
                                        contact.setDisplayText(value);
                                        break;
                                    }
                                }
                            }
                            if (contact.getDisplayText() == null) {
                                StringBuilder otherBuilder = new StringBuilder();
                                for (int j = 0; j < contact.getPhoneNumbers().size(); j++) {
                                    String phone = contact.getPhoneNumbers().get(j);
                                    if (phone != null) {
                                        otherBuilder.append(phone);
                                        if (j < contact.getPhoneNumbers().size() - 1) {
                                            otherBuilder.append(",");
                                        }
                                    }
                                }
                                if (otherBuilder.length() > 0) {
                                    contact.setDisplayText(otherBuilder.toString());
                                }
                            }
                            // Last fallback: the first non-null data value, even if it does not
                            // contain the query.
                            if (contact.getDisplayText() == null) {
                                for (String value : contact.getOtherValues()) {
                                    if (value != null) {
                                        contact.setDisplayText(value);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Null unless the query passed every guard and at least one contact row was loaded.
            return results;
        }
    }

    /**
     * Asks the PhoneLookup filter URI, with the text URI-encoded, for contacts whose number
     * matches, and appends their ids to candidates.
     */
    public static void collectPhoneContactIds(Context context, String text, ArrayList<String> candidates) {
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(text));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    new String[]{ContactsContract.PhoneLookup._ID},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                // Skips ids already collected, so the name and number passes can share one list
                // without duplicates.
                if (!candidates.contains(contactId)) {
                    candidates.add(contactId);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null cursor, is logged and swallowed, leaving candidates
            // with whatever had been added.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks the provider's contact filter URI for contacts matching the encoded text and appends
     * new ids to candidates. Errors are logged and swallowed in the same way as in the phone
     * lookup.
     */
    public static void collectNameContactIds(Context context, String text, ArrayList<String> candidates) {
        Uri uri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_FILTER_URI,
                Uri.encode(text));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    new String[]{ContactsContract.Contacts._ID},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                if (!candidates.contains(contactId)) {
                    candidates.add(contactId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询手机联系人
     *
     * @param context 上下文
     * @param keyword 过滤内容
     */
    public static ArrayList<Contact> queryContacts(Context context, ArrayList<String> ids, String keyword) {
        // For keyword "123" and ids [5, 9] the selection becomes "(data1 like '%123%' OR
        // contact_id in (5,9)) AND (mimetype is phone, email or nickname)". With no ids and a
        // non-phone keyword there is no selection, so every Data row is read.
        Cursor cursor = null;
        ArrayList<Contact> contacts = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        // Records whether the number clause was opened with a parenthesis, so the id clause can
        // close it.
        boolean keywordIsNumberHasBrackets = false;
        if (PhoneNumberUtils.isGlobalPhoneNumber(keyword)) {
            where.append(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    .append(" like '%").append(keyword).append("%'");
        }
        if (ids != null && ids.size() > 0) {
            // When both clauses are present, they are wrapped together so that the later AND on
            // mimetype applies to both.
            if (where.length() > 0) {
                where.insert(0, "(");
                where.append(" OR ");
                keywordIsNumberHasBrackets = true;
            }
            where.append(ContactsContract.Data.CONTACT_ID)
                    .append(" in ").append("(");
            for (int j = 0; j < ids.size(); j++) {
                where.append(ids.get(j));
                if (j < ids.size() - 1) {
                    where.append(",");
                }
            }
            where.append(")");
            if (keywordIsNumberHasBrackets) {
                where.append(")");
            }
        }
        try {
            // Limits rows to phone, email and nickname data, but only when some filter exists.
            if (where.length() > 0) {
                where.append(" AND (")
                        .append(ContactsContract.Data.MIMETYPE)
                        .append("='").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'")
                        .append(" OR ")
                        .append(ContactsContract.Data.MIMETYPE)
                        .append("='").append(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).append("'")
                        .append(" OR ")
                        .append(ContactsContract.Data.MIMETYPE)
                        .append("='").append(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE).append("'")
                        .append(")");
            }
            // Phone.NUMBER and Data.DATA1 both name the data1 column, so on email or nickname rows
            // the "phone" value is that email or nickname.
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Data.DATA1},
                    where.length() > 0 ? where.toString() : null,
                    null,
                    null
            );
            // Merges the several data rows of one contact into a single Contact. The list keeps
            // contacts in the order their first row appeared in the cursor.
            HashMap<String, Contact> tempContacts = new HashMap<>();
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String dataValue = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                Contact contact = tempContacts.get(contactId);
                if (contact == null) {
                    contact = new Contact();
                    contact.setContactId(contactId);
                    contact.setDisplayName(name);
                    contacts.add(contact);
                    tempContacts.put(contactId, contact);
                }
                // Values that look like phone numbers go to the phone list; anything else, such as
                // an email, goes to other values.
                if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
                    contact.getPhoneNumbers().add(phone);
                } else {
                    contact.getOtherValues().add(phone);
                }
                // The data1 value is always added as well, so a non-phone value can appear twice
                // in other values.
                contact.getOtherValues().add(dataValue);
                // Each row overwrites the photo URI, so the contact keeps the value from its last
                // row.
                contact.setPhotoUri(photoUri);
            }
        } catch (Exception e) {
            // A failed query or a null cursor is logged, and the method returns the contacts built
            // so far, which may be an empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contacts;
    }

    public void search(String constraint, ResultCallback callback) {
        // Created on the first search and then reused. Each call posts a new request that Filter
        // runs off the calling thread.
        if (filter == null) {
            filter = new ContactFilter();
        }
        this.callback = callback;
        filter.filter(constraint);
    }
}
