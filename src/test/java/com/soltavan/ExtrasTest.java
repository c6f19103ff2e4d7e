/*
 * Robolectric tests of the smaller screens and services. They cover the Developers suggestion form
 * and how its controls lock while a send is under way, the college info screen's picture flipper
 * and bold lead text, the joining of library versions by LibraryVersionFactory, and appDatabase's
 * error log text. The version test fills the shared LibraryVersionRegistry and empties it again
 * afterwards, so other tests find it as they expect.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.libraries.LibraryVersion;
import app.libraries.LibraryVersionFactory;
import app.libraries.LibraryVersionRegistry;
import app.libraries.VersionEntry;
import app.libraries.VersionProvider;
import app.platform.core.components.DependencyContainer;

import com.soltavan.ExtraItems.Developers;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExtrasTest extends AppTestBase {
    private Developers openDevelopers() {
        MainActivity main = launchRegistered();
        // Entry 9 of the home screen opens the Developers screen.
        main.openEntry(9);
        return next(main);
    }

    private static String describe(VersionEntry... entries) {
        // LinkedHashSet keeps the entries in the order given and drops duplicates, so the
        // described text follows the arguments.
        final Set<VersionEntry> set = new LinkedHashSet<>(Arrays.asList(entries));
        DependencyContainer container = new DependencyContainer() {
            @SuppressWarnings("unchecked")
            public <T> Set<T> getSet(Class<T> type) {
                // The cast ignores the type asked for, so every set the factory requests is this
                // one set of entries.
                return (Set<T>) set;
            }
        };
        // The factory's result is used as a VersionProvider, and its describe gives the joined
        // text the test compares.
        return ((VersionProvider) LibraryVersionFactory.INSTANCE.create(container)).describe();
    }

    /** Suggestions: the version shows; a sent suggestion locks the input until the reply shows. */
    @Test
    public void suggestionIsSentAndItsReplyShows() {
        Developers developers = openDevelopers();
        assertEquals("1.0", ((TextView) developers.findViewById(R.id.developer_version)).getText().toString());
        developers.suggestionInput.setText("More evening lab hours");
        developers.submitButton.performClick();
        // While the suggestion is being sent, both the input and the button stay disabled.
        assertFalse(developers.suggestionInput.isEnabled() || developers.submitButton.isEnabled());
        assertTrue(developers.refreshLayout.isRefreshing());
        // idle lets the server's reply arrive; only after that do the toast, the cleared input and
        // the re-enabled controls appear.
        idle();
        assertEquals("Thank you for your suggestion", ShadowToast.getTextOfLatestToast());
        assertEquals("", developers.suggestionInput.getText().toString());
        assertTrue(developers.suggestionInput.isEnabled() && developers.submitButton.isEnabled());
        assertFalse(developers.refreshLayout.isRefreshing());
    }

    /** Empty text sends nothing; with no reply from the server the suggestion is not sent. */
    @Test
    public void emptySuggestionIsIgnoredAndNoReplyIsNotSent() {
        Developers developers = openDevelopers();
        developers.submitButton.performClick();
        // Clicking with empty text sends nothing, so there is no reply to wait for and no toast.
        idle();
        assertTrue(developers.submitButton.isEnabled());
        assertNull(ShadowToast.getLatestToast());
        // After the server stops, a non-empty suggestion gets no reply; it is reported as not sent
        // and its text stays in the input.
        server.stop();
        developers.suggestionInput.setText("More evening lab hours");
        developers.submitButton.performClick();
        idle();
        assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
        assertEquals("More evening lab hours", developers.suggestionInput.getText().toString());
    }

    /** College info: six pictures flip, and the first 50 characters of the text are bold. */
    @Test
    public void collegeInfoFlipsPicturesAndBoldsTheLead() {
        MainActivity main = launchRegistered();
        // Entry 10 of the home screen opens the college info screen.
        main.openEntry(10);
        com.soltavan.ExtraItems.Home home = next(main);
        ViewFlipper flipper = home.findViewById(R.id.v_flipper);
        assertEquals(6, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
        Spanned text = (Spanned) ((TextView) home.findViewById(R.id.textView2)).getText();
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        // There is exactly one style span, bold, covering characters 0 to 50 and nothing past
        // them.
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(50, text.getSpanEnd(spans[0]));
    }

    /** Library versions: the container's pairs, then the registry's; an empty registry adds nothing. */
    @Test
    public void libraryVersionsJoinContainerThenRegistry() {
        // The registry is a shared singleton, so it is emptied first for a known start and again
        // at the end.
        Set<VersionEntry> registry = LibraryVersionRegistry.getInstance().libraries;
        registry.clear();
        // Each entry prints as name/version, joined by single spaces in container order.
        assertEquals("appcompat/1.1.0 core/1.1.0", describe(new LibraryVersion("appcompat", "1.1.0"), new LibraryVersion("core", "1.1.0")));
        registry.add(new LibraryVersion("robolectric", "4.18.1"));
        // The registry's entry is added after the container's entries.
        assertEquals("appcompat/1.1.0 robolectric/4.18.1", describe(new LibraryVersion("appcompat", "1.1.0")));
        registry.clear();
    }

    /** Error log: empty with nothing logged, else each error with its place and the app's version. */
    @Test
    public void errorLogListsErrorsWithPlacesAndVersion() {
        launchRegistered();
        // With nothing logged the log is empty, and even the version line is left out.
        assertEquals("", MainActivity.appDatabase.getErrorLog());
        MainActivity.appDatabase.logError("timeout", "Inbox");
        MainActivity.appDatabase.logError("bad reply", "Library");
        // Each error is its message, a comma, a tab and "Error code -> " with its place, one per
        // line, and the app version line comes last.
        assertEquals("timeout,\tError code -> Inbox\nbad reply,\tError code -> Library\nStudent App version = 1",
                MainActivity.appDatabase.getErrorLog());
    }
}
