/*
 * Keeps the user's saved books in one JSON file and tracks which book is open. Every lookup or
 * change reads the whole file again through loadBooks, and every change writes the whole list back
 * through saveBooks, so each lookup returns new objects. createPhotoBook, loadCurrentPhotoBook and
 * setCurrentPhotoBook set the current book, while the two temp fields hold the books of a picker
 * flow until they are deleted or replaced.
 */
package com.zalrolix.wrenda.mode;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrolix.wrenda.PurpleRainApp;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The user's photo books. Books that are not temporary are kept as JSON in the app's files dir;
 * the current book and the temp books of a running picker flow are kept in memory.
 */
public class PhotoBookManager {
    private static final String TAG = PhotoBookManager.class.getSimpleName();
    private static final String BOOKS_FILE = "photobooks.json";
    /**
     * Made lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static PhotoBookManager sInstance;

    /**
     * The open book, which may be a temp book held only here or a saved one. Edits to it reach the
     * file only when saveBook runs again for it.
     */
    private PhotoBook currentPhotoBook;
    private PhotoBook tempSquarePhotoBook;
    private PhotoBook tempRectanglePhotoBook;

    /**
     * A book in a list of books: the user's own (only the id is set) or a premade one the server
     * offers (/photobook/premade; type "normal" marks a new one, source "freeprints" or "instagram").
     */
    public static class PremadeBook {
        public String id;
        public String type;
        public String source;
    }

    public static synchronized PhotoBookManager getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoBookManager();
        }
        return sInstance;
    }

    /**
     * The new book becomes current. Temp books stand for one picker flow: a temp square book is
     * kept only when it was created just before this temp rectangle one (the dual flow).
     */
    public void createPhotoBook(boolean temporary, boolean square) {
        PhotoBook book = new PhotoBook(temporary, square);
        if (temporary) {
            // The square temp book survives only when a rectangle temp book follows right after
            // it. For example, create(true, true) makes S current, then create(true, false) finds
            // S current and temporary and keeps it beside the new R. If a saved book was opened in
            // between, S is no longer current and is dropped. The rectangle field is only replaced
            // here, never cleared.
            if (square || tempSquarePhotoBook == null || tempSquarePhotoBook != currentPhotoBook || !tempSquarePhotoBook.temporary) {
                tempSquarePhotoBook = null;
            }
            if (square) {
                tempSquarePhotoBook = book;
            } else {
                tempRectanglePhotoBook = book;
            }
        } else {
            saveBook(book);
        }
        currentPhotoBook = book;
    }

    public List<PremadeBook> allPhotoBooks() {
        // Only the id is filled in; type and source stay null for the user's own books.
        List<PremadeBook> list = new ArrayList<>();
        for (PhotoBook book : loadBooks()) {
            PremadeBook item = new PremadeBook();
            item.id = book.id;
            list.add(item);
        }
        return list;
    }

    public PhotoBook loadCurrentPhotoBook(String bookId) {
        // An unknown id makes the current book null.
        currentPhotoBook = findPhotoBook(bookId);
        return currentPhotoBook;
    }

    /**
     * The copy is a saved book with a new id; it does not become current.
     */
    public PhotoBook copyPhotoBook(String bookId) {
        // findPhotoBook returns a freshly read object, so changing its id leaves the current book
        // and the stored original untouched. saveBook then finds no match for the new id and
        // appends it. A missing id returns null and saves nothing.
        PhotoBook copy = findPhotoBook(bookId);
        if (copy != null) {
            copy.id = UUID.randomUUID().toString();
            saveBook(copy);
        }
        return copy;
    }

    public void setCurrentPhotoBook(PhotoBook photoBook) {
        currentPhotoBook = photoBook;
    }

    public PhotoBook getCurrentPhotoBook() {
        return currentPhotoBook;
    }

    public PhotoBook getTempRectanglePhotoBook() {
        return tempRectanglePhotoBook;
    }

    public PhotoBook getTempSquarePhotoBook() {
        return tempSquarePhotoBook;
    }

    /**
     * Deleting a temp book of the running flow drops the flow's other temp book too.
     */
    public void deleteCurrentPhotoBook() {
        if (currentPhotoBook == null) {
            return;
        }
        removeBook(currentPhotoBook.id);
        // Compared by identity, so only the instance held in a temp field counts. For a temp book,
        // removeBook just rewrites an unchanged list.
        if (currentPhotoBook == tempSquarePhotoBook || currentPhotoBook == tempRectanglePhotoBook) {
            tempSquarePhotoBook = null;
            tempRectanglePhotoBook = null;
        }
        currentPhotoBook = null;
    }

    /**
     * A book that is not temporary is saved with the user's books; a temporary one is not.
     */
    public void setPhotoBookTemporary(PhotoBook photoBook, boolean temporary) {
        photoBook.temporary = temporary;
        if (temporary) {
            removeBook(photoBook.id);
        } else {
            saveBook(photoBook);
        }
    }

    /**
     * Reads the whole file for each lookup and returns the first book with that id, or null.
     */
    PhotoBook findPhotoBook(String bookId) {
        for (PhotoBook book : loadBooks()) {
            if (book.id.equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    private void saveBook(PhotoBook photoBook) {
        List<PhotoBook> books = loadBooks();
        int i = 0;
        // Linear search by id; i ends equal to the size when no book matches, and then the book is
        // appended.
        while (i < books.size() && !books.get(i).id.equals(photoBook.id)) {
            i++;
        }
        if (i < books.size()) {
            books.set(i, photoBook);
        } else {
            books.add(photoBook);
        }
        saveBooks(books);
    }

    private void removeBook(String bookId) {
        List<PhotoBook> books = loadBooks();
        for (Iterator<PhotoBook> it = books.iterator(); it.hasNext(); ) {
            // Removes every book with that id, duplicates included. An unknown id rewrites the
            // same list.
            if (it.next().id.equals(bookId)) {
                it.remove();
            }
        }
        saveBooks(books);
    }

    private File booksFile() {
        return new File(PurpleRainApp.getLastInstance().getFilesDir(), BOOKS_FILE);
    }

    private List<PhotoBook> loadBooks() {
        if (booksFile().exists()) {
            try (Reader reader = new FileReader(booksFile())) {
                // Gson returns null for an empty file, which falls through to the empty list.
                List<PhotoBook> books = new Gson().fromJson(reader, new TypeToken<ArrayList<PhotoBook>>() {
                }.getType());
                if (books != null) {
                    return books;
                }
            } catch (Exception e) {
                // A read or parse error is logged and treated as no books, so the next save
                // overwrites the file.
                LogUtils.e(TAG, "loadBooks: " + e);
            }
        }
        return new ArrayList<>();
    }

    private void saveBooks(List<PhotoBook> books) {
        // FileWriter truncates the file, so the written list replaces everything. A write error is
        // only logged.
        try (Writer writer = new FileWriter(booksFile())) {
            new Gson().toJson(books, writer);
        } catch (IOException e) {
            LogUtils.e(TAG, "saveBooks: " + e);
        }
    }
}
