/*
 * Searches contacts through ContactSearcher against a test ContentProvider registered under the
 * contacts authority. The provider keeps one in-memory SQLite table of data rows and answers three
 * shapes of query: a name filter path, a phone lookup path, and plain data queries using the
 * caller's projection, selection and order. The test searches "fang", polls the main looper until
 * the callback fires, and checks that exactly one contact returns with its name and phone.
 */
package base.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSearcherTest {

    /** A contacts provider over one data table: name filter, phone lookup and data rows. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, so each provider starts with just the two
            // rows below.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table data (contact_id text, display_name text, photo_thumb_uri text,"
                    + " data1 text, mimetype text)");
            // Only the first name contains "fang".
            row("1", "Wang Fang", "13800138000");
            row("2", "Li Lei", "13900139000");
            return true;
        }

        private void row(String id, String name, String phone) {
            // Phone item type in mimetype, with a null photo, marks each row as a phone row.
            db.execSQL("insert into data values (?, ?, null, ?, ?)",
                    new Object[] {id, name, phone, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // The last segment is the typed text; "%fang%" matches "Wang Fang", since SQLite LIKE
            // ignores ASCII case.
            if (path.startsWith("/contacts/filter/")) {
                // Distinct gives one id per contact however many rows match.
                return db.rawQuery("select distinct contact_id as _id from data where display_name like ?",
                        new String[] {"%" + uri.getLastPathSegment() + "%"});
            }
            if (path.startsWith("/phone_lookup/")) {
                // Exact match on data1, which holds the number here.
                return db.rawQuery("select distinct contact_id as _id from data where data1 = ?",
                        new String[] {uri.getLastPathSegment()});
            }
            // Every other URI reads the data table with the caller's arguments and no grouping.
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes do nothing; only queries are used.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void findsAContactByAFragmentOfItsName() throws Exception {
        // Registers the provider under the contacts authority, so the app's resolver queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactSearcher searcher = ContactSearcher.getInstance();
        searcher.setContext(RuntimeEnvironment.getApplication());
        final List<List<Contact>> results = new ArrayList<>();
        searcher.search("fang", new ContactSearcher.ResultCallback() {
            @Override
            public void onResults(ArrayList<Contact> contacts) {
                results.add(contacts);
            }
        });
        // Up to 200 polls of 10 ms, idling so the callback posted to the main thread runs.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.get(0).size());
        assertEquals("Wang Fang", results.get(0).get(0).getDisplayName());
        // For a phone row the display text is the number.
        assertEquals("13800138000", results.get(0).get(0).getDisplayText());
    }
}
