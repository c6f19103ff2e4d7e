/*
 * Re-applies the library screen's filters each time an item is selected in the attached spinner;
 * the chosen position is ignored and only the library instance is passed on.
 */
package app.library;

import android.view.View;

import com.soltavan.Library.Library;

public class LibraryFilterListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final Library library;

    public LibraryFilterListener(Library library) {
        this.library = library;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        Library.applyFilters(library);
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {}
}
