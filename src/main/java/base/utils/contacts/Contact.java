/*
 * Mutable holder for one contact found by ContactSearcher: id, name, thumbnail URI, phone numbers
 * and other data values, plus display text and match position the search fills in.
 */
package base.utils.contacts;

import java.util.ArrayList;

public class Contact {

    private String contactId;

    private ArrayList<String> phoneNumbers = new ArrayList<>();

    private ArrayList<String> otherValues = new ArrayList<>();

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    private String displayName;

    private String displayText;

    private String photoUri;

    public Contact() {
    }

    /**
     * Returns the live list: queryContacts appends to it and the search filter reorders it in
     * place.
     */
    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<String> getOtherValues() {
        return otherValues;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Position of the query in the lowercased or normalized name. It is set only for
     * middle-of-name matches and used to order them; otherwise it keeps its earlier value or 0.
     */
    public int matchIndex;
}
