/*
 * Robolectric tests for the library screen: search by name with author and publisher filters,
 * search by six-character id, scanning a barcode, and the wishlist, demand and order lists. Each
 * test opens Library from the home screen, drives its search box, spinners, search view and menu
 * items, and checks the row count or the book screen that opens. The barcode test hands the scan
 * screen's result back to Library by hand, the way the system would.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.soltavan.Library.Library;
import com.soltavan.Library.ScanBarcodeActivity;
import com.soltavan.Library.SpecificBook;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Library search (name, filters, id, barcode) and its lists: wishlist, demands, orders. */
public class LibraryTest extends AppTestBase {
    /** Opens Library from the home screen, as a registered student. */
    static Library library(AppTestBase test) {
        // Entry 5 of the home screen opens the library.
        MainActivity main = test.launchRegistered();
        main.openEntry(5);
        return next(main);
    }

    static int rows(Library lib) {
        ListView list = lib.findViewById(R.id.library_list_view);
        // Returns 0 while no adapter has been set, so a list that has never been filled counts as
        // empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static void select(Library lib, int spinner, int position) {
        ((Spinner) lib.findViewById(spinner)).setSelection(position);
        // A selection starts a filter pass, which needs idle() before the rows are counted.
        idle();
    }

    @Test
    public void searchByNameFilterAndIdOpensTheBook() {
        Library lib = library(this);
        ((EditText) lib.findViewById(R.id.library_edit_text)).setText("ics");
        idle();
        // "ics" finds three books; each spinner list starts with a label entry, so three authors
        // give four items and two publishers give three.
        assertEquals(3, rows(lib));
        assertEquals(View.VISIBLE, lib.findViewById(R.id.library_bottom).getVisibility());
        assertEquals("[Author :, R. Sharma, K. Iyer, M. Rao]", lib.authorNames.toString());
        assertEquals("[Publisher :, Campus Press, Lakeside Books]", lib.publisherNames.toString());
        assertEquals(4, ((Spinner) lib.findViewById(R.id.library_spinner_author)).getCount());
        assertEquals(3, ((Spinner) lib.findViewById(R.id.library_spinner_producer)).getCount());
        // Position 2 is Lakeside Books, which two of the three books share.
        select(lib, R.id.library_spinner_producer, 2);
        assertEquals(2, rows(lib));

        // Submitting a six-character id searches by id and opens that book's screen.
        lib.searchView.setQuery("100003", true);
        idle();
        SpecificBook book = next(lib);
        assertEquals("Data Structures in C", ((TextView) book.findViewById(R.id.specific_book_name)).getText().toString());
        assertEquals(View.VISIBLE, book.demandButton.getVisibility());
    }

    @Test
    public void filtersCombineAndResetToTheLastResultsAndShortTextClears() {
        Library lib = library(this);
        EditText search = lib.findViewById(R.id.library_edit_text);
        search.setText("ics");
        idle();
        // Author position 3 is M. Rao, who has one book; adding publisher position 1, Campus
        // Press, leaves none, so the filters combine.
        select(lib, R.id.library_spinner_author, 3);
        assertEquals("M. Rao", lib.displayedBooks.get(0).author);
        assertEquals(1, rows(lib));
        select(lib, R.id.library_spinner_producer, 1);
        assertEquals(0, rows(lib));
        // Setting both spinners back to their label entries restores all three results of the last
        // search.
        select(lib, R.id.library_spinner_author, 0);
        select(lib, R.id.library_spinner_producer, 0);
        assertEquals(3, rows(lib));
        search.setText("ic");
        // Checked with no idle, so a two-character text clears the list and the author names at
        // once, leaving only the label.
        assertEquals(0, rows(lib));
        assertEquals(1, lib.authorNames.size());
    }

    @Test
    public void idSearchNeedsSixCharactersAndAKnownId() {
        Library lib = library(this);
        // Four characters are refused straight away with a toast, before any request.
        lib.searchView.setQuery("1001", true);
        assertEquals("1001 is not a valid book id", ShadowToast.getTextOfLatestToast());
        // A well-formed id the server does not know shows "No book found" and starts no screen.
        lib.searchView.setQuery("999999", true);
        idle();
        assertEquals("No book found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lib).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void barcodeFromTheScanScreenRunsTheIdSearch() {
        Library lib = library(this);
        ((ViewGroup) lib.findViewById(R.id.library_edit_text).getParent()).getChildAt(1).performClick();
        // peek leaves the started intent in the queue, so next(lib) can still open the scan
        // screen; the intent is kept to route the result back.
        Intent scanIntent = shadowOf(lib).peekNextStartedActivityForResult().intent;
        ScanBarcodeActivity scan = next(lib);
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, new Barcode("100001"));
        ((Detector<Barcode>) scan.cameraSource.frameProcessor.detector).takeDetections(found);
        assertTrue(scan.isFinishing());
        // Delivers the scan result to Library as onActivityResult, which runs the id search for
        // 100001 and opens R. Sharma's book.
        shadowOf(lib).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        assertEquals("R. Sharma", ((SpecificBook) next(lib)).author);
    }

    @Test
    public void listsShowWishlistDemandsAndOrders() {
        Library lib = library(this);
        // With no saved books the wishlist shows only a toast.
        lib.onOptionsItemSelected(new RoboMenuItem(R.id.action_search_favourites));
        assertEquals("Wishlist is Empty", ShadowToast.getTextOfLatestToast());
        lib.onOptionsItemSelected(new RoboMenuItem(R.id.action_demand_history));
        idle();
        // Demand rows reuse the author and publisher text views for two dates.
        assertEquals(2, rows(lib));
        ListView list = lib.findViewById(R.id.library_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-02-01", ((TextView) row.findViewById(R.id.library_item_author_name)).getText().toString());
        assertEquals("2024-02-15", ((TextView) row.findViewById(R.id.library_item_publisher_name)).getText().toString());
        lib.onOptionsItemSelected(new RoboMenuItem(R.id.action_previous_orders));
        idle();
        // Previous orders changes the title and fills the list with purchased books.
        assertEquals("Purchase History", lib.getTitle().toString());
        assertEquals("Data Structures in C", lib.displayedBooks.get(0).name);
    }
}
