/*
 * Drives the fee-payment screens end to end under Robolectric. Each test opens FeePayment from the
 * registered home screen, works its spinners and text fields, clicks Proceed or Pay Now, and then
 * reads the resulting toast, views or fields. FeePayment keeps its inputs, lists and dialog in
 * static fields, so the tests reach them through the class and not the instance. Most steps that
 * post work are followed by idle() before the outcome is checked. The helpers choose, proceed,
 * click and texts each turn a tap, a Proceed outcome, a click by label or several TextViews into
 * one call or one string.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.messaging.MessageDatabase;

import com.soltavan.Payments.FeePayment;
import com.soltavan.Payments.PreTransaction;
import com.soltavan.Payments.ViewPreviousTransactions;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {
    /** Fee payment: the college list, the payment list of this app version, the amount, then the pre-transaction. */
    @Test
    public void aFeeIsChosenAndItsTransactionRegistered() {
        FeePayment fee = openFeePayment();
        // The college list is fixed before any choice: a prompt at position 0 and two colleges.
        // Position 1 is the only college the later steps can use, since anotherCollegeIsNotOffered
        // shows that position 2 is refused.
        assertEquals(Arrays.asList("Select College", "Example College of Engineering", "Demo Institute of Technology"), FeePayment.collegeItems);
        assertFalse(FeePayment.progressDialog.isShowing());
        choose(FeePayment.collegeSpinner, 1);
        // Checking the dialog after the college pick shows that the payment-list load it started
        // has finished and closed the dialog again.
        assertFalse(FeePayment.progressDialog.isShowing());
        // Convocation Fee needs app version 999
        assertEquals(Arrays.asList("Select Payment for :", "Semester Fee", "Hostel Fee", "Exam Fee"), FeePayment.paymentItems);
        assertTrue(FeePayment.categorySpinner.isEnabled());
        choose(FeePayment.paymentSpinner, 1);
        FeePayment.studentNameInput.setText("Ravi Kumar");
        FeePayment.registrationInput.setText("19105111001");
        FeePayment.rollInput.setText("19CS001");
        choose(FeePayment.branchSpinner, 1);
        // Position 3 is the semester choice that reads back as 5 in pre.semester below, and
        // category position 2 reads back as OBC.
        choose(FeePayment.semesterSpinner, 3);
        choose(FeePayment.academicYearSpinner, 1);
        choose(FeePayment.categorySpinner, 2);
        FeePayment.proceedButton.performClick();
        // idle lets the work Proceed starts finish before next picks up the PreTransaction it
        // opens.
        idle();
        PreTransaction pre = next(fee);
        // texts joins the seven views with single spaces, in the order name, roll, branch,
        // payment, amount, tax, total. A 20000 amount plus 0 tax gives the 20000 total.
        assertEquals("Ravi Kumar 19CS001 CSE Semester Fee Rs. 20000 Rs. 0 Rs. 20000", texts(pre, R.id.pre_name, R.id.pre_roll,
                R.id.pre_branch, R.id.pre_payment_for, R.id.pre_amount, R.id.pre_tax, R.id.pre_total_amount));
        // These four values are read from PreTransaction's fields, not from views, and joined the
        // same way.
        assertEquals("5 2024-25 OBC 19105111001", pre.semester + " " + pre.academicYear + " " + pre.category + " " + pre.registrationNo);
        pre.mobileInput.setText("5550100001");
        pre.findViewById(R.id.pre_pay_now).performClick();
        idle();
        // A new attempt is reported as id 3, while the resumed Pending attempt in the next test
        // keeps its own id 2.
        assertEquals("Temporary transaction ID - 3", ShadowToast.getTextOfLatestToast());
        // The dialog shown while the transaction registers must be closed again once the answer is
        // handled.
        assertFalse(PreTransaction.progressDialog.isShowing());
    }

    /** Previous transactions: a Pending one is paid again under its id, a Successful one shows its receipt id. */
    @Test
    public void previousTransactionsResumeOrShowTheirId() {
        FeePayment fee = openFeePayment();
        click(fee.getWindow().getDecorView(), "Previous Transactions");
        ViewPreviousTransactions previous = next(fee);
        ListView list = previous.listView;
        // The portal returns two earlier transactions. Position 0 is the Pending one and position
        // 1 the Successful one, as the steps below rely on.
        assertEquals(2, list.getCount());
        // performItemClick with a null view still reaches the list's item listener. A Successful
        // row opens a detail dialog fragment instead of a new screen.
        list.performItemClick(null, 1, 1);
        idle();
        ViewPreviousTransactions.TransactionDetailDialog detail = (ViewPreviousTransactions.TransactionDetailDialog)
                previous.getSupportFragmentManager().findFragmentByTag("");
        View dialog = detail.getDialog().getWindow().getDecorView();
        assertEquals("BCE00001", ((TextView) dialog.findViewById(R.id.trans_trans_id)).getText().toString());
        click(dialog, "Copy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the same receipt id on the system clipboard as the first item of the primary
        // clip.
        assertEquals("BCE00001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the Pending row starts PreTransaction to pay again, so next finds a screen here
        // instead of a dialog.
        list.performItemClick(null, 0, 0);
        PreTransaction pre = next(previous);
        // previousAttempt carries the Pending transaction's id. The Pay Now toast below shows that
        // same 2, so no new id is made for a resumed payment.
        assertEquals("2", pre.previousAttempt);
        pre.mobileInput.setText("5550100009");
        pre.findViewById(R.id.pre_pay_now).performClick();
        idle();
        assertEquals("Temporary transaction ID - 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherCollegeIsNotOffered() {
        openFeePayment();
        // The second college is refused with a toast and selectedCollege is left empty. The
        // payment spinner stays GONE, so no payment list is offered for it.
        choose(FeePayment.collegeSpinner, 2);
        assertEquals("College is yet to be added", ShadowToast.getTextOfLatestToast());
        assertEquals("", FeePayment.selectedCollege);
        assertEquals(View.GONE, FeePayment.paymentSpinner.getVisibility());
    }

    /** Proceed asks for the payment, name, registration number and roll, then each enabled spinner; a 0 total is refused. */
    @Test
    public void proceedChecksInTheCodesOrder() {
        openFeePayment();
        choose(FeePayment.collegeSpinner, 1);
        // Each missing item is answered before the next is checked, so filling one field at a time
        // walks the checks in order. With only a college chosen, the answer is the payment
        // dropdown, whose first entry is its prompt.
        assertEquals("Select Payment for :", proceed());
        choose(FeePayment.paymentSpinner, 1);
        // The three text fields are refused by toast, in the order name, registration number,
        // roll.
        assertEquals("Name can't be empty", proceed());
        FeePayment.studentNameInput.setText("Ravi Kumar");
        assertEquals("Registration No. can't be empty", proceed());
        FeePayment.registrationInput.setText("19105111001");
        assertEquals("Roll No. can't be empty", proceed());
        FeePayment.rollInput.setText("19CS001");
        assertEquals("Select Branch", proceed());
        choose(FeePayment.branchSpinner, 1);
        assertEquals("Select Semester", proceed());
        // semester 2 comes from Exam Fee: Semester Fee has no amount for it
        choose(FeePayment.semesterSpinner, FeePayment.semesterItems.indexOf("2"));
        assertEquals("Select Academic Year", proceed());
        choose(FeePayment.academicYearSpinner, 1);
        assertEquals("Select Category", proceed());
        choose(FeePayment.categorySpinner, 1);
        // With every field set, the refusal comes from the amount. Semester Fee has no amount for
        // semester 2, so the total is 0 and Proceed stops with this toast.
        assertEquals("Amount not found\nPlease try again", proceed());
    }

    @Test
    public void preTransactionAsksForATenDigitMobile() {
        // PreTransaction is built on its own with a plain intent, since only the mobile-number
        // check is under test.
        PreTransaction pre = Robolectric.buildActivity(PreTransaction.class).setup().get();
        pre.findViewById(R.id.pre_pay_now).performClick();
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        // Six digits get a different toast than an empty field, so emptiness is checked before
        // length.
        pre.mobileInput.setText("555010");
        pre.findViewById(R.id.pre_pay_now).performClick();
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        // A refused number leaves the input enabled for correction.
        assertTrue(pre.mobileInput.isEnabled());
    }

    @Test
    public void previousTransactionsEmptyOrUnreachable() {
        // ViewPreviousTransactions is built directly without launchRegistered, so the MainActivity
        // statics it uses are set by hand. The portal answers tok-asha with no transactions.
        MainActivity.baseUrl = portal + "bcebgp/";
        MainActivity.token = "tok-asha";
        MainActivity.appDatabase = new MessageDatabase(context);
        ViewPreviousTransactions none = Robolectric.buildActivity(ViewPreviousTransactions.class).setup().get();
        idle();
        assertEquals("No any previous transaction found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, none.listView.getCount());
        // With the server stopped the fetch fails; the screen reports No Internet and finishes
        // itself.
        server.stop();
        ViewPreviousTransactions offline = Robolectric.buildActivity(ViewPreviousTransactions.class).setup().get();
        idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    /**
     * Reaches FeePayment through entry 6 of the registered home screen and returns the activity
     * that entry starts.
     */
    private FeePayment openFeePayment() {
        MainActivity main = launchRegistered();
        main.openEntry(6);
        return next(main);
    }

    /** Selects as a tap would, the listener told once the spinner lays out. */
    private static void choose(Spinner spinner, int position) {
        // The second argument turns off animation. The item-selected listener runs from a posted
        // message, which idle delivers.
        spinner.setSelection(position, false);
        idle();
    }

    /** Proceed's answer: the toast it shows, or the first entry of the dropdown it opens. */
    private static String proceed() {
        // Resetting first keeps a toast from an earlier step from being taken as this click's
        // answer. shownToastCount then tells whether Proceed answered by toast at all.
        ShadowToast.reset();
        FeePayment.proceedButton.performClick();
        idle();
        if (ShadowToast.shownToastCount() > 0)
            return ShadowToast.getTextOfLatestToast();
        // No toast means Proceed opened a spinner's dropdown, for example giving "Select Payment
        // for :" for the payment spinner. If neither a toast nor a popup appeared,
        // getLatestPopupWindow gives null and the test fails here.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((ListView) list).getAdapter().getItem(0).toString();
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The platform matches any view whose text contains the label, ignoring case. get(0)
        // throws when nothing matches, which fails the calling test.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String texts(android.app.Activity activity, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(s.length() > 0 ? " " : "").append(((TextView) activity.findViewById(id)).getText());
        return s.toString();
    }
}
