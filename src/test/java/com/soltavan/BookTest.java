/*
 * Drives the library book page against the server stub. Helpers open a book from a Library list
 * filled by a menu action or a name search, fill the purchase dialog, and pick up an order page
 * started from the application context. Tests check texts, toasts, icon tints and the intents
 * handed to a payment app, and feed results back through receiveResult. Amounts, counts and ids
 * come from the stub's seed data.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavan.Library.CheckOutPage;
import com.soltavan.Library.Library;
import com.soltavan.Library.SpecificBook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The book page (favourite, counts, demand, order status, pay, screenshot) and the purchase. */
public class BookTest extends AppTestBase {
    /** Opens the page of row i of the Library list that the menu item or name search fills. */
    static SpecificBook page(Library lib, int menuItem, String name, int i) {
        // A null name selects the menu item; otherwise typing into the search field fills the
        // list, and menuItem is ignored.
        if (name == null)
            lib.onOptionsItemSelected(new RoboMenuItem(menuItem));
        else
            ((EditText) lib.findViewById(R.id.library_edit_text)).setText(name);
        idle();
        ListView list = lib.findViewById(R.id.library_list_view);
        // Clicking the row view built by the adapter starts the page, which next then runs.
        list.getAdapter().getView(i, null, list).performClick();
        return next(lib);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int tint(SpecificBook book) {
        return book.favouriteIcon.getImageTintList().getDefaultColor();
    }

    /** Fills the user-details dialog of the book page and proceeds. */
    static void proceed(SpecificBook book, String name, String phone, String address1, String pin) {
        book.findViewById(R.id.specific_add_purchase).performClick();
        idle();
        // The dialog view is a static of SpecificBook, read after idle has let the dialog appear.
        View d = SpecificBook.userDetailsView;
        ((TextView) d.findViewById(R.id.nameOfCustomer)).setText(name);
        ((TextView) d.findViewById(R.id.phoneOfCustomer)).setText(phone);
        ((TextView) d.findViewById(R.id.add1OneOfCustomer)).setText(address1);
        ((TextView) d.findViewById(R.id.pinCodeOneOfCustomer)).setText(pin);
        // onProceedAddress is called directly with a null view instead of clicking a dialog
        // button.
        book.onProceedAddress(null);
        idle();
    }

    static SpecificBook openedOrder() {
        // Read from the application, not an activity, matching openBook, which starts the page
        // from appContext.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SpecificBook order = Robolectric.buildActivity(SpecificBook.class, intent).setup().get();
        idle();
        return order;
    }

    @Test
    public void orderPageShowsStatusPaysAndUploadsTheScreenshot() throws Exception {
        // Row 0 of previous orders is a seeded order; its figures from the stub are checked before
        // and after paying.
        SpecificBook order = page(LibraryTest.library(this), R.id.action_previous_orders, null, 0);
        assertEquals("Rs. 200", text(order, R.id.specific_paid_amount));
        assertEquals("400", text(order, R.id.specific_book_available));
        assertEquals("Your order has been shipped.", text(order, R.id.shipped_body));
        assertEquals("", text(order, R.id.delivered_body));

        order.findViewById(R.id.specific_pay_now).performClick();
        idle();
        SpecificBook.paymentView.findViewById(R.id.conform_pay_now).performClick();
        // Pay starts a chooser whose wrapped intent holds the UPI uri; the amount is its "am"
        // parameter.
        Intent chooser = shadowOf(order).getNextStartedActivityForResult().intent;
        Uri upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("360", upi.getQueryParameter("am"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri shot = Uri.parse("content://picker/shot.png");
        // A generated 4x4 PNG is served under a content uri, and storage permissions are granted
        // so the picker path can read it.
        shadowOf(context.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpecificBook.paymentView.findViewById(R.id.conform_upload_screenshot).performClick();
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        // Returning the uri as the picker's result and then confirming uploads it; the paid amount
        // shown afterwards is the stub's updated value.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shot));
        SpecificBook.paymentView.findViewById(R.id.conform_image_upload).performClick();
        idle();
        assertEquals("Screenshot uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals("Rs. 400", text(order, R.id.specific_paid_amount));
    }

    @Test
    public void payingFromTheOrderPageUploadsThePaymentAppsResponseAndAFailureFreesThePage() {
        SpecificBook order = page(LibraryTest.library(this), R.id.action_previous_orders, null, 0);
        order.onPayNow(null);
        Intent chooser = shadowOf(order).getNextStartedActivityForResult().intent;
        // The payment app's result arrives as a "response" extra; a SUCCESS status is uploaded and
        // the page shows the new paid amount.
        shadowOf(order).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T2&Status=SUCCESS"));
        idle();
        assertEquals("Rs. 400", text(order, R.id.specific_paid_amount));
        // With the stub stopped, the second upload fails: the test expects the No Internet toast
        // and a dismissed progress dialog.
        server.stop();
        order.onPayNow(null);
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T3&Status=SUCCESS"));
        idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(SpecificBook.progressDialog.isShowing());
    }

    @Test
    public void favouriteCountsAndWishlist() {
        Library lib = LibraryTest.library(this);
        SpecificBook book = page(lib, 0, "Structures", 0);
        assertEquals("2", text(book, R.id.specific_book_total));
        assertEquals("1", text(book, R.id.specific_book_available));
        book.favouriteIcon.performClick();
        assertEquals(0xffff0000, tint(book));
        book.finish();
        // Reopening the book from the favourites list shows the toggle was kept, with the same
        // tint and author.
        SpecificBook again = page(lib, R.id.action_search_favourites, null, 0);
        assertEquals("P. Nair", again.author);
        assertEquals(0xffff0000, tint(again));
        again.favouriteIcon.performClick();
        assertEquals(0xff9e9e9e, tint(again));
        // After removal the favourites list is empty, so the menu action only shows a toast.
        lib.onOptionsItemSelected(new RoboMenuItem(R.id.action_search_favourites));
        assertEquals("Wishlist is Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demandIsRecordedOnceThenRefused() {
        Library lib = LibraryTest.library(this);
        // The same demand twice: the first succeeds and closes the page, the second is refused and
        // the page stays open.
        for (String reply : new String[]{"Done", "Book already demanded"}) {
            // Submitting this query opens the book page directly, so next takes it without a row
            // click.
            lib.searchView.setQuery("100001", true);
            idle();
            SpecificBook book = next(lib);
            book.demandButton.performClick();
            idle();
            assertEquals(reply, ShadowToast.getTextOfLatestToast());
            assertEquals(reply.equals("Done"), book.isFinishing());
        }
        // After the demands, Library shows the demand history, which holds three entries from the
        // stub.
        assertEquals("Demand History", lib.getTitle().toString());
        assertEquals(3, lib.displayedBooks.size());
    }

    @Test
    public void onlyANotIssuedDemandCanBeCancelled() {
        Library lib = LibraryTest.library(this);
        // Row 0's demand shows no button. Row 1 offers Cancel Demand, which closes the page and
        // leaves one entry in the list.
        assertEquals(View.GONE, page(lib, R.id.action_demand_history, null, 0).demandButton.getVisibility());
        SpecificBook book = page(lib, R.id.action_demand_history, null, 1);
        assertEquals("Cancel Demand", book.demandButton.getText().toString());
        book.demandButton.performClick();
        idle();
        assertTrue(book.isFinishing());
        assertEquals(1, lib.displayedBooks.size());
    }

    @Test
    public void purchasePlacesTheOrderPaysAndOpensIt() {
        SpecificBook book = page(LibraryTest.library(this), 0, "Engineering", 0);
        // Valid details move on to CheckOutPage; the payable amount and the UPI amount and note
        // are checked against the stub's figures.
        proceed(book, "Ra", "5550100001", "Hall1", "812001");
        CheckOutPage out = next(book);
        assertEquals("Rs. 490", text(out, R.id.ckh_out_amount_payable));
        out.findViewById(R.id.btnSubmit).performClick();
        idle();
        Intent chooser = shadowOf(out).getNextStartedActivityForResult().intent;
        Uri upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("450", upi.getQueryParameter("am"));
        assertEquals("campus book 00002", upi.getQueryParameter("tn"));
        shadowOf(out).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&Status=SUCCESS"));
        idle();
        // A successful payment opens the new order page from the application context.
        SpecificBook order = openedOrder();
        assertEquals("2", order.bookId);
        assertEquals("Rs. 490", text(order, R.id.specific_paid_amount));
    }

    @Test
    public void userDetailsNeedEveryRule() {
        SpecificBook book = page(LibraryTest.library(this), 0, "Engineering", 0);
        // Each row breaks one rule against the valid set: a one-letter name, a nine-digit phone, a
        // four-letter address or a five-digit pin.
        String[][] wrong = {{"R", "5550100001", "Hall1", "812001"}, {"Ra", "555010000", "Hall1", "812001"},
                {"Ra", "5550100001", "Hall", "812001"}, {"Ra", "5550100001", "Hall1", "81200"}};
        for (String[] details : wrong) {
            proceed(book, details[0], details[1], details[2], details[3]);
            // Null confirms that this attempt started no activity.
            assertNull(shadowOf(book).getNextStartedActivity());
        }
    }

    @Test
    public void aFreeOrderOpensAtOnce() {
        SpecificBook book = page(LibraryTest.library(this), 0, "Handbook", 0);
        proceed(book, "Ravi", "5550100001", "Hostel 1", "812001");
        CheckOutPage out = next(book);
        out.findViewById(R.id.btnSubmit).performClick();
        idle();
        SpecificBook order = openedOrder(); // no UPI intent before it
        assertEquals("2", order.bookId);
        assertEquals("0", text(order, R.id.specific_book_available));
    }

    @Test
    public void noReplyShowsNoInternet() {
        SpecificBook book = page(LibraryTest.library(this), 0, "Engineering", 0);
        // Stopping the stub makes the order post fail, so the page shows No Internet and hides its
        // progress dialog.
        server.stop();
        proceed(book, "Ravi", "5550100001", "Hostel 1", "812001");
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(SpecificBook.progressDialog.isShowing());
    }
}
