/*
 * Checks that DatabaseHelper counts acquires of its writable database: after two acquires the
 * database stays open through the first release and closes on the second. Helper is a minimal
 * subclass that creates one table.
 */
package cn.jpush.android.notifycache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static final class Helper extends DatabaseHelper {
        Helper() {
            // Database file notify_cache.db, null cursor factory, version 1; onUpgrade is left
            // empty.
            super(RuntimeEnvironment.getApplication(), "notify_cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void writableDatabaseStaysOpenUntilLastRelease() {
        Helper helper = new Helper();
        assertTrue(helper.acquireDatabase(true));
        assertTrue(helper.acquireDatabase(true));
        SQLiteDatabase db = helper.getWritableDatabase();

        // One acquire is still held, so the same open database is returned.
        helper.releaseDatabase(true);
        assertTrue(db.isOpen());
        assertSame(db, helper.getWritableDatabase());

        // The last release closes it, so the next getWritableDatabase returns a new object.
        helper.releaseDatabase(true);
        assertFalse(db.isOpen());
        assertNotSame(db, helper.getWritableDatabase());
    }
}
