/*
 * Exercises how the PhotoBookManager singleton handles temporary and saved photo books. setUp
 * clears the private static sInstance by reflection, so each test gets a fresh manager and no
 * books or temp state from an earlier test. The first test follows the two-step flow where
 * createPhotoBook(true, true) and then (true, false) leave a square and a rectangle temp book. The
 * second saves, copies and deletes a book and checks that the cart id list kept in preferences
 * loses the deleted id.
 */
package com.zalrolix.wrenda.mode;

import com.zalrolix.wrenda.tools.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PhotoBookManagerTest {
    private PhotoBookManager manager;

    @Before
    public void setUp() throws Exception {
        // sInstance is private, hence the reflection; a null value makes getInstance build a new
        // manager.
        Field field = PhotoBookManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
        manager = PhotoBookManager.getInstance();
    }

    @Test
    public void tempBooksBelongToOneFlow() {
        // (true, true) opens the dual flow; the next (true, false) call completes it, making the
        // rectangle book current and keeping a square one aside.
        manager.createPhotoBook(true, true);
        manager.createPhotoBook(true, false);
        assertSame(manager.getTempRectanglePhotoBook(), manager.getCurrentPhotoBook());
        assertEquals(true, manager.getTempSquarePhotoBook().isSquare());

        // A single flow after an unfinished dual one must not take the dual path.
        manager.createPhotoBook(true, false);
        assertNull(manager.getTempSquarePhotoBook());

        // Cancelling the dual flow drops both temp books; temp books are never saved.
        manager.createPhotoBook(true, true);
        manager.createPhotoBook(true, false);
        manager.deleteCurrentPhotoBook();
        assertNull(manager.getCurrentPhotoBook());
        assertNull(manager.getTempSquarePhotoBook());
        assertNull(manager.getTempRectanglePhotoBook());
        assertEquals(0, manager.allPhotoBooks().size());
    }

    @Test
    public void savedBooksCopyDeleteAndCart() {
        manager.createPhotoBook(true, false);
        PhotoBook book = manager.getCurrentPhotoBook();
        // Called twice on purpose: repeating it must not add a second saved entry, so the count
        // stays at 1.
        manager.setPhotoBookTemporary(book, false);
        manager.setPhotoBookTemporary(book, false);
        assertEquals(1, manager.allPhotoBooks().size());

        // The copy gets its own id, and the current book stays the original.
        PhotoBook copy = manager.copyPhotoBook(book.id);
        assertNotEquals(book.id, copy.id);
        assertSame(book, manager.getCurrentPhotoBook());
        // An unknown id gives null rather than a copy.
        assertNull(manager.copyPhotoBook("missing"));
        assertEquals(copy.id, manager.loadCurrentPhotoBook(copy.id).id);

        // The cart is a JSON array of book ids stored under "pbcart"; here it holds both books.
        AppPreferences.instance().putString("pbcart", "[\"" + book.id + "\",\"" + copy.id + "\"]");
        assertEquals(2, PBCart.getInstance().getPhotoBookCount());
        // Deleting the current book removes it from the saved list and its id from the stored
        // cart, leaving only the copy's id.
        manager.deleteCurrentPhotoBook();
        assertEquals(1, manager.allPhotoBooks().size());
        assertEquals(1, PBCart.getInstance().getPhotoBookCount());
        assertEquals("[\"" + book.id + "\"]", AppPreferences.instance().getString("pbcart", null));
    }
}
