/*
 * Checks that values added to a LongListStore are read back by a second store with the same
 * suffix, including under a key whose stored string was empty before its first add.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LongListStoreTest {

    @Test
    public void valuesSurviveANewStoreAndAnEmptyEntryCanGrow() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds "empty" as an empty string in the preferences this store is expected to read, so
        // the add below must grow a list from it.
        context.getSharedPreferences("LongListStore_t", Context.MODE_PRIVATE).edit().putString("empty", "").commit();
        LongListStore store = new LongListStore(context, "_t");
        store.add("ids", 3);
        store.add("ids", 10);
        store.add("empty", 7);

        // A fresh store can only pass by reading what the adds persisted.
        LongListStore reread = new LongListStore(context, "_t");
        assertEquals(Arrays.asList(3L, 10L), reread.getValues("ids"));
        assertEquals(Arrays.asList(7L), reread.getValues("empty"));
    }
}
