/*
 * Drives the library's live name search from a text field: text of three or more characters shows
 * the refresh spinner and starts a background name search, while shorter text clears the list.
 */
package app.library;

import android.text.Editable;
import android.text.TextWatcher;

import com.soltavan.Library.Library;

public class BookSearchWatcher implements TextWatcher {
    public final Library library;

    public BookSearchWatcher(Library library) {
        this.library = library;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With "ab" (length 2) the list is cleared; with "abc" (length 3) a search runs, and every
        // further change starts another task.
        if (s.length() > 2) {
            Library.refreshLayout.setRefreshing(true);
            library.new SearchByNameTask().execute(s.toString());
        }
        else {
            library.bookListView.setAdapter(null);
            // Each list is reset to one header entry, "Author :" or "Publisher :", so it holds one
            // placeholder item, not zero.
            library.authorNames.clear();
            library.publisherNames.clear();
            library.authorNames.add("Author :");
            library.publisherNames.add("Publisher :");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
