/*
 * Lets a user look up library books: a name search fills the list and two spinners of distinct
 * authors and publishers, the spinners narrow that list, and a numeric ID that is typed or scanned
 * opens one book's detail screen. Menu actions swap the list for the wishlist, read from a local
 * SQLite table, or for demand and purchase history fetched with the user's token. Background tasks
 * POST form data to the server and parse the JSON reply on the UI thread. They then replace
 * displayedBooks and install a fresh BookListAdapter, which reads the static instance and
 * lastContext. onCreate must run first, since it sets instance and the views that every static
 * task uses.
 */
package com.soltavan.Library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.library.BookSearchWatcher;
import app.library.FavouriteDbHelper;
import app.library.LibraryFilterListener;
import app.library.LibrarySpinnerListener;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Library extends AppCompatActivity {

    public ListView bookListView;
    /**
     * Every book from the last successful name search. Filters always start from this list, so it
     * survives the favourites and history views, which only replace displayedBooks.
     */
    public List<Book> allBooks;
    /**
     * What the list view shows. BookListAdapter reads it through instance on every call, and each
     * place that changes it then sets a new adapter so the list redraws.
     */
    public List<Book> displayedBooks;
    /**
     * Backing list of the author spinner's adapter. Index 0 is always the placeholder "Author :",
     * which applyFilters reads as no author filter; publisherNames keeps the same rule with
     * "Publisher :".
     */
    public List<String> authorNames;
    public List<String> publisherNames;
    public Spinner authorSpinner;
    public Spinner publisherSpinner;
    public SearchView searchView;
    public EditText searchEditText;
    /**
     * Exact length a typed or scanned ID must have before a lookup is sent: "12345" is rejected
     * with a toast, while "123456" starts SearchByIdTask.
     */
    public int bookIdLength = 6;
    /**
     * Static so the static history tasks can toggle the refresh indicator directly.
     */
    public static SwipeRefreshLayout refreshLayout;
    /**
     * Set at the end of onCreate, and read by BookListAdapter and the static tasks, so they must
     * not run before then. It points at the newest Library once another one is created.
     */
    public static Library instance;
    /**
     * Names the current list mode. BookListAdapter shows dates instead of author and publisher
     * while it is "action_demand_history", and every detail screen is started with it as the
     * "context" extra.
     */
    public static String lastContext = "";

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded search view. Only when the search view is
        // already collapsed does back leave the screen, after which the mode is reset to
        // "Library".
        if (searchView.isIconified()) {
            super.onBackPressed();
            lastContext = "Library";
        } else
            searchView.setIconified(true);
    }

    public void scanBarcodeBookId(View view) {
        // Request code 0 is the value onActivityResult matches on.
        startActivityForResult(new Intent(this, ScanBarcodeActivity.class), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        searchEditText = findViewById(R.id.library_edit_text);
        bookListView = findViewById(R.id.library_list_view);
        refreshLayout = findViewById(R.id.library_refresh);
        searchEditText.addTextChangedListener(new BookSearchWatcher(this));
        authorSpinner = findViewById(R.id.library_spinner_author);
        publisherSpinner = findViewById(R.id.library_spinner_producer);

        displayedBooks = new ArrayList<>();
        allBooks = new ArrayList<>();
        authorNames = new ArrayList<>();
        // Each placeholder goes in before its adapter is built, so each spinner starts with it
        // selected and applyFilters sees no filter.
        authorNames.add("Author :");
        publisherNames = new ArrayList<>();
        publisherNames.add("Publisher :");

        ArrayAdapter<String> authorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, authorNames);
        authorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authorSpinner.setAdapter(authorAdapter);

        ArrayAdapter<String> publisherAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, publisherNames);
        publisherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        publisherSpinner.setAdapter(publisherAdapter);

        authorSpinner.setOnItemSelectedListener(new LibrarySpinnerListener(this));
        publisherSpinner.setOnItemSelectedListener(new LibraryFilterListener(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // provide arrow on toolbar
        // Assigned last, after every view field is set, because the adapter and the static tasks
        // dereference those fields through it.
        instance = this;
    }

    /**
     * Rebuilds displayedBooks from allBooks using the spinners' current choices, where a
     * placeholder means that side is not filtered. For example, author "A" with "Publisher :"
     * keeps only the books whose author equals "A". Matching uses String.equals, so it is exact
     * and case-sensitive; with both placeholders selected, every book in allBooks is shown.
     */
    public static void applyFilters(Library instance) {
        String selectedAuthor = (String) instance.authorSpinner.getSelectedItem();
        String selectedPublisher = (String) instance.publisherSpinner.getSelectedItem();
        ArrayList<Book> resultantBookList = new ArrayList<>();
        if (selectedAuthor.equals("Author :")) {
            if (selectedPublisher.equals("Publisher :")) {
                // both spinners are set to default
                resultantBookList.addAll(instance.allBooks);
            } else {
                // apply filter due to only selected publisher
                for (Book book : instance.allBooks) {
                    if (book.publisher.equals(selectedPublisher)) {
                        resultantBookList.add(book);
                    }
                }
            }
        } else {
            if (selectedPublisher.equals("Publisher :")) {
                // apply filter due to only selected author
                for (Book book : instance.allBooks) {
                    if (book.author.equals(selectedAuthor)) {
                        resultantBookList.add(book);
                    }
                }
            } else {
                // apply filter due to both author and publisher selected
                for (Book book : instance.allBooks) {
                    if (book.author.equals(selectedAuthor) && book.publisher.equals(selectedPublisher)) {
                        resultantBookList.add(book);
                    }
                }
            }
        }
        // The result is a new list object, so a later displayedBooks.clear() never touches
        // allBooks.
        instance.displayedBooks = resultantBookList;
        instance.bookListView.setAdapter(new BookListAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reads the local favouriteList table, taking columns 0 to 4 as name, author, publisher,
        // edition and location in that order. The rows carry no book ID or dates, so a detail
        // screen opened from here gets empty ones.
        if (id == R.id.action_search_favourites) {
            searchEditText.setText("");
            lastContext = "action_search_favourites";
            // A helper is created for each tap and closed below, together with its cursor, before
            // the list is shown.
            SQLiteOpenHelper mFavouriteHelper = new FavouriteDbHelper(this);
            ArrayList<Book> favouriteBooks = new ArrayList<>();
            Cursor cursor = mFavouriteHelper.getReadableDatabase().rawQuery("select * from favouriteList", null);
            while (cursor.moveToNext()) {
                String bookName = cursor.getString(0);
                String author = cursor.getString(1);
                String publisher = cursor.getString(2);
                String edition = cursor.getString(3);
                String location = cursor.getString(4);
                favouriteBooks.add(new Book("", bookName, author, publisher, edition, location, "", ""));
            }
            cursor.close();
            mFavouriteHelper.close();
            displayedBooks = favouriteBooks;
            setTitle("My WishList");    // Wishlist
            // An empty wishlist still gets an adapter, so the old rows disappear while the toast
            // shows.
            if (displayedBooks.size() == 0)
                Toast.makeText(this, "Wishlist is Empty", Toast.LENGTH_SHORT).show();
            bookListView.setAdapter(new BookListAdapter());
            return true;
        }
        if (id == R.id.action_demand_history) {
            searchEditText.setText("");
            // The list is emptied at once so stale rows are not shown while the request runs. The
            // task fills the list and sets the title and mode when it completes.
            displayedBooks.clear();
            bookListView.setAdapter(new BookListAdapter());
            new DemandHistoryTask().execute();
            return true;
        }
        if (id == R.id.action_previous_orders) {
            searchEditText.setText("");
            // Same pattern as demand history, but the task calls the purchase endpoint.
            displayedBooks.clear();
            bookListView.setAdapter(new BookListAdapter());
            new PurchaseHistoryTask().execute();
            return true;
        }
        if (id == android.R.id.home) {
            // The toolbar arrow enabled in onCreate behaves like the back key, including
            // collapsing an open search.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_library, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);// Set input type to numeric
        searchView.setQueryHint("Enter Book ID...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String s) {
                // A query of exactly bookIdLength characters starts a lookup and switches the mode
                // to "searchView". Any other length only shows a toast and leaves the search view
                // open.
                if (s.length() == bookIdLength) {
                    new SearchByIdTask(s).execute();    // to fetch specific book with the help of book id
                    lastContext = "searchView";
                } else
                    Toast.makeText(Library.this, s + " is not a valid book id", Toast.LENGTH_SHORT).show();
                return true;
            }

            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the default behaviour, and nothing is searched
                // until the query is submitted.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request code 0 is handled, and only result code 0 counts as a
        // completed scan, so the scanner must finish with that code.
        if (requestCode == 0) {
            if (resultCode == 0) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("barcode");
                    // displayValue of the "barcode" extra is the text that is checked as a book
                    // ID.
                    String bookId = barcode.displayValue;
                    // Filling the search box is best-effort. Any exception, such as one thrown
                    // before the menu has created searchView, is swallowed, and the lookup below
                    // still runs.
                    try {
                        searchView.setQuery(bookId, false);    // put the content in the searchView
                        searchView.setIconified(false);
                    } catch (Exception ignored) {
                    }
                    // The same length rule as for typed submissions applies: a 13-character scan
                    // is rejected with a toast.
                    if (bookId.length() == bookIdLength) {
                        new SearchByIdTask(bookId).execute();    // to fetch specific book with the help of book id
                        lastContext = "searchView";
                    } else
                        Toast.makeText(this, bookId + " is not a valid book id", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "No Barcode Found", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain record for one list row and its detail screen. bookId, date1 and date2 are non-empty
     * only when the history tasks create the record; the name search and favourites pass empty
     * strings.
     */
    public static class Book {
        public String name;
        public String author;
        public String publisher;
        public String edition;
        public String location;
        public String bookId;
        public String date1;
        public String date2;

        public Book(String bookId, String name, String author, String publisher, String edition, String location, String date1, String date2) {
            this.bookId = bookId;
            this.name = name;
            this.author = author;
            this.publisher = publisher;
            this.edition = edition;
            this.location = location;
            this.date1 = date1;
            this.date2 = date2;
        }
    }

    /**
     * Static adapter with no state of its own. Every call reads instance.displayedBooks and
     * lastContext at the time it runs, so a mode change also changes how rows render on the next
     * redraw.
     */
    public static class BookListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return instance.displayedBooks.size();
        }

        @Override
        public Object getItem(int index) {
            return instance.displayedBooks.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, so an ID is stable only until the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.mycustom_library_book_item, null);
            TextView bookNameTextView = view.findViewById(R.id.library_item_book_name);
            TextView authorNameTextView = view.findViewById(R.id.library_item_author_name);
            TextView publisherTextView = view.findViewById(R.id.library_item_publisher_name);

            Book book = instance.displayedBooks.get(position);
            bookNameTextView.setText(book.name);
            LinearLayout linearLayout = view.findViewById(R.id.linear_layout_library_item);

            String secondText;

            // Demand history rows show date1 and date2 in the two lines that normally hold author
            // and publisher. Purchase history and every other mode show author and publisher.
            if (lastContext.equals("action_demand_history")) {
                authorNameTextView.setText(book.date1);
                secondText = book.date2;
            } else {
                authorNameTextView.setText(book.author);
                secondText = book.publisher;
            }
            publisherTextView.setText(secondText);

            // The click captures this row's Book and sends every field, plus the current mode, to
            // SpecificBook. Fields the source lacks arrive as empty strings.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent bookPage = new Intent(instance, SpecificBook.class);
                    bookPage.putExtra("book_id", book.bookId);
                    bookPage.putExtra("book_name", book.name);
                    bookPage.putExtra("author", book.author);
                    bookPage.putExtra("publisher", book.publisher);
                    bookPage.putExtra("edition", book.edition);
                    bookPage.putExtra("location", book.location);
                    bookPage.putExtra("context", lastContext);
                    bookPage.putExtra("date1", book.date1);
                    bookPage.putExtra("date2", book.date2);
                    instance.startActivity(bookPage);
                }
            });

            return view;
        }
    }

    /**
     * Looks up one book by ID and, if it is found, opens its detail screen instead of changing the
     * list. The constructor turns the refresh indicator on, so the task must be created on the UI
     * thread, as both callers do.
     */
    public class SearchByIdTask extends AsyncTask {
        public String bookId;

        public SearchByIdTask(String bookId) {
            this.bookId = bookId;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public Object doInBackground(Object[] args) {
            String result = "";
            try {
                // Sends a form body such as "book_id=123456" by POST. The reply lines are joined
                // without separators and decoded as ISO-8859-1, and any exception, including an
                // HTTP error status, turns the result into an empty string.
                URL url = new URL(MainActivity.baseUrl + "library/search_book_by_id.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                String data = URLEncoder.encode("book_id", "UTF-8") + "=" + URLEncoder.encode(bookId, "UTF-8");
                writer.write(data);
                writer.flush();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                writer.close();
                os.close();
                is.close();
            } catch (Exception e) {
                result = "";
            }
            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            Toast toast;
            refreshLayout.setRefreshing(false);
            // An empty reply is always reported as "No Internet", whatever the cause.
            if (result.equals("")) {
                toast = Toast.makeText(Library.this, "No Internet", Toast.LENGTH_SHORT);
            } else {
                try {
                    // A reply that is not a JSON object, or that lacks "name" or any other key
                    // read below, lands in the catch and is shown raw as the toast text.
                    JSONObject object = new JSONObject(result);
                    String bookName = object.getString("name");
                    // A non-empty name means the book was found. The search box is cleared and
                    // collapsed before SpecificBook opens, and the early return skips the toast.
                    if (bookName.length() > 0) {
                        searchView.setQuery("", false);
                        if (!searchView.isIconified()) {
                            searchView.setIconified(true);
                        }
                        Intent onBookFound = new Intent(Library.this, SpecificBook.class);
                        onBookFound.putExtra("book_id", bookId);
                        onBookFound.putExtra("book_name", bookName);
                        onBookFound.putExtra("author", object.getString("author"));
                        onBookFound.putExtra("publisher", object.getString("publisher"));
                        onBookFound.putExtra("edition", object.getString("edition"));
                        onBookFound.putExtra("location", object.getString("location"));
                        onBookFound.putExtra("context", lastContext);
                        startActivity(onBookFound);
                        return;
                    } else {
                        toast = Toast.makeText(Library.this, "No book found", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    toast = Toast.makeText(Library.this, result, Toast.LENGTH_SHORT);
                }
            }
            toast.show();
        }
    }

    /**
     * Replaces the whole browsing state with the server's matches for a name. Both spinner lists
     * are reset to their placeholders, allBooks and displayedBooks are refilled, and the distinct
     * authors and publishers are collected. The name must be the first argument to execute,
     * because it is read from args[0] and later used as the title.
     */
    public class SearchByNameTask extends AsyncTask {
        public String bookName;

        @Override
        public Object doInBackground(Object[] args) {
            String result = "";
            bookName = (String) args[0];
            try {
                URL url = new URL(MainActivity.baseUrl + "library/search_book_by_name.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                // Same POST shape as the ID lookup, but with the field "book_name".
                String data = URLEncoder.encode("book_name", "UTF-8") + "=" + URLEncoder.encode((String) args[0], "UTF-8");
                writer.write(data);
                writer.flush();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                writer.close();
                os.close();
                is.close();
            } catch (Exception e) {
                result = "";
            }
            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            Toast toast;
            // The mode and title change before the reply is checked, even when the request failed.
            lastContext = "Library";
            Library.this.setTitle(bookName);
            refreshLayout.setRefreshing(false);
            if (result.length() > 0) {
                try {
                    // Old state is cleared before parsing, so a malformed reply leaves these lists
                    // empty rather than holding the previous results.
                    authorNames.clear();
                    publisherNames.clear();
                    authorNames.add("Author :");
                    publisherNames.add("Publisher :");
                    displayedBooks.clear();
                    allBooks.clear();
                    // Both spinners go back to their placeholders, so the new results start
                    // unfiltered.
                    authorSpinner.setSelection(0);
                    publisherSpinner.setSelection(0);
                    JSONObject object = new JSONObject(result);
                    JSONArray bookArray = object.getJSONArray("book_list");
                    // The bottom bar, which the history views hide, is shown only when at least
                    // one book came back. An empty result leaves the bar as it was.
                    if (bookArray.length() > 0)
                        findViewById(R.id.library_bottom).setVisibility(View.VISIBLE);
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookObject = bookArray.getJSONObject(i);
                        String bookName = bookObject.getString("nam");
                        String bookAuthor = bookObject.getString("aut");
                        String bookPublisher = bookObject.getString("pub");
                        String bookEdition = bookObject.getString("edi");
                        String bookLocation = bookObject.getString("loc");
                        Book book = new Book("", bookName, bookAuthor, bookPublisher, bookEdition, bookLocation, "", "");
                        allBooks.add(book);
                        displayedBooks.add(book);
                        // contains keeps each name only once, in first-seen order. For example,
                        // authors A, B, A yield "Author :", A, B.
                        if (!authorNames.contains(bookAuthor))
                            authorNames.add(bookAuthor);
                        if (!publisherNames.contains(bookPublisher))
                            publisherNames.add(bookPublisher);
                    }
                    // The spinners' adapters hold these same lists, so they are told of the change.
                    ((ArrayAdapter) authorSpinner.getAdapter()).notifyDataSetChanged();
                    ((ArrayAdapter) publisherSpinner.getAdapter()).notifyDataSetChanged();
                    bookListView.setAdapter(new BookListAdapter());
                    return;
                } catch (Exception e) {
                    // Any failure, JSON or otherwise, is logged with its message and shown as a
                    // toast.
                    MainActivity.appDatabase.logError(e.getMessage(), "GetClassList");
                    toast = Toast.makeText(Library.this, e.getMessage() + "121", Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(Library.this, "No Internet", Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Static, so it reaches the activity only through instance. It sends the user's token and
     * shows the returned demand list with dates. onPreExecute starts the refresh indicator, and
     * onPostExecute stops it on every path.
     */
    public static class DemandHistoryTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] args) {
            String result = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "library/get_previous_list.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                // The body is "my_token=" followed by the URL-encoded MainActivity.token.
                String data = URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
                writer.write(data);
                writer.flush();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                writer.close();
                os.close();
                is.close();
            } catch (Exception e) {
                result = "";
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            Toast toast;
            // The mode is set before parsing, so BookListAdapter renders these rows with date1 and
            // date2.
            lastContext = "action_demand_history";
            instance.setTitle("Demand History");
            refreshLayout.setRefreshing(false);
            // The bottom bar is hidden in this view whether or not the request worked.
            instance.findViewById(R.id.library_bottom).setVisibility(View.GONE);
            if (result.length() > 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray bookArray = object.getJSONArray("book_list");
                    ArrayList<Book> demandBooks = new ArrayList<>();
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookObject = bookArray.getJSONObject(i);
                        String bookName = bookObject.getString("nam");
                        String bookAuthor = bookObject.getString("aut");
                        String bookPublisher = bookObject.getString("pub");
                        String bookEdition = bookObject.getString("edi");
                        String bookLocation = bookObject.getString("loc");
                        String date1 = bookObject.getString("date1");
                        String date2 = bookObject.getString("date2");
                        String bookId = bookObject.getString("bid");
                        demandBooks.add(new Book(bookId, bookName, bookAuthor, bookPublisher, bookEdition, bookLocation, date1, date2));
                    }
                    // An empty array still installs an adapter over the empty list, so the view is
                    // cleared and a toast is shown.
                    if (bookArray.length() == 0)
                        Toast.makeText(instance, "Demand List is Empty...", Toast.LENGTH_SHORT).show();
                    instance.displayedBooks = demandBooks;
                    instance.bookListView.setAdapter(new BookListAdapter());
                    return;
                } catch (JSONException e) {
                    // On a parse failure, the raw reply is logged rather than the exception
                    // message.
                    MainActivity.appDatabase.logError(result, "GetDemandData");
                    toast = Toast.makeText(instance, "Error Occured", Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(instance, "No Internet", Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Same flow as DemandHistoryTask, but against the purchase endpoint. Because the mode set here
     * is not "action_demand_history", these rows render author and publisher, not dates.
     */
    public static class PurchaseHistoryTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] args) {
            String result = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "library/purchase_list.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                String data = URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
                writer.write(data);
                writer.flush();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                writer.close();
                os.close();
                is.close();
            } catch (Exception e) {
                result = "";
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            Toast toast;
            lastContext = "action_previous_orders";
            instance.setTitle("Purchase History");
            refreshLayout.setRefreshing(false);
            instance.findViewById(R.id.library_bottom).setVisibility(View.GONE);
            if (result.length() > 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray bookArray = object.getJSONArray("book_list");
                    ArrayList<Book> purchasedBooks = new ArrayList<>();
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookObject = bookArray.getJSONObject(i);
                        String bookName = bookObject.getString("nam");
                        String bookAuthor = bookObject.getString("aut");
                        String bookPublisher = bookObject.getString("pub");
                        String bookEdition = bookObject.getString("edi");
                        String date1 = bookObject.getString("date1");
                        String date2 = bookObject.getString("date2");
                        String bookId = bookObject.getString("bid");
                        // Location is passed as an empty string, since this reply's fields are
                        // read without it.
                        purchasedBooks.add(new Book(bookId, bookName, bookAuthor, bookPublisher, bookEdition, "", date1, date2));
                    }
                    if (bookArray.length() == 0)
                        Toast.makeText(instance, "Purchase History is empty...", Toast.LENGTH_SHORT).show();
                    instance.displayedBooks = purchasedBooks;
                    instance.bookListView.setAdapter(new BookListAdapter());
                    return;
                } catch (Exception e) {
                    MainActivity.appDatabase.logError(e.getMessage(), "GetDemandData");
                    toast = Toast.makeText(instance, result + "\n" + e.getMessage(), Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(instance, "No Internet", Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }
}
