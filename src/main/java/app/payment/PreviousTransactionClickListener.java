/*
 * Handles taps on past transactions by status. A pending one reopens the pre-transaction screen
 * with the stored details, blank extras for fields the item lacks, and its id as the previous
 * attempt. A successful one gets a formatted transaction id and a detail dialog. Other statuses do
 * nothing.
 */
package app.payment;

import android.content.Intent;
import android.view.View;

import com.soltavan.Payments.PreTransaction;
import com.soltavan.Payments.ViewPreviousTransactions;

public class PreviousTransactionClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final ViewPreviousTransactions activity;

    public PreviousTransactionClickListener(ViewPreviousTransactions activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
        ViewPreviousTransactions.Transaction item = (ViewPreviousTransactions.Transaction) adapterView.getItemAtPosition(position);
        // This match is exact and case-sensitive, so "pending" skips this branch, fails the
        // success check and does nothing.
        if (item.status.equals("Pending")) {
            Intent intent = new Intent(activity, PreTransaction.class);
            intent.putExtra("payment_for",item.paymentFor);
            intent.putExtra("student_name",item.studentName);
            intent.putExtra("registration_no","");
            intent.putExtra("roll",item.roll);
            intent.putExtra("branch",item.branch);
            intent.putExtra("semester","");
            intent.putExtra("academic_year","");
            intent.putExtra("category","");
            intent.putExtra("amount","");
            intent.putExtra("tax","");
            intent.putExtra("total_amount",item.totalAmount);
            intent.putExtra("previous_attempt",item.id);
            activity.startActivity(intent);
        } else {
            // Both capitalisations of the success status are accepted.
            if (item.status.equals("Successful") || item.status.equals("successful")) {
                // Left-pad the id with zeros to five digits after the "BCE" prefix
                int idLength = item.id.length();
                StringBuilder paddedId = new StringBuilder("BCE");
                // For id "42" (length 2) three zeros are added, giving "BCE00042"; an id of five
                // or more characters gets none, so "123456" gives "BCE123456".
                while (idLength < 5) {
                    paddedId.append("0");
                    idLength++;
                }
                paddedId.append(item.id);
                // The formatted id goes into a static field on ViewPreviousTransactions before the
                // dialog is shown.
                ViewPreviousTransactions.transactionId = paddedId.toString();
                ViewPreviousTransactions.TransactionDetailDialog dialogFragment = new ViewPreviousTransactions
                        .TransactionDetailDialog(item.studentName,item.roll,item.branch,
                        item.totalAmount,item.dateTime);
                dialogFragment.show(activity.getSupportFragmentManager(), "");
            }
        }
    }
}
