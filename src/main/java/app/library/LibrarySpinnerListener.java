/*
 * Re-runs the library's filters whenever the attached spinner reports a selection, ignoring which
 * item was picked; an empty selection does nothing.
 */
package app.library;

import android.view.View;

import com.soltavan.Library.Library;

public class LibrarySpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final Library library;

    public LibrarySpinnerListener(Library library) {
        this.library = library;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        Library.applyFilters(library);
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {}
}
