/*
 * Holds one shared, lazily created set of VersionEntry items. getInstance uses double-checked
 * locking on the class, and the volatile field makes a fully built registry visible to every
 * thread.
 */
package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {

    public static volatile LibraryVersionRegistry instance;

    public static LibraryVersionRegistry getInstance() {
        // Reading the volatile field once into a local keeps the common path lock-free.
        LibraryVersionRegistry localInstance = instance;

        if (localInstance == null) {
            synchronized (LibraryVersionRegistry.class) {
                localInstance = instance;
                if (localInstance == null) instance = localInstance = new LibraryVersionRegistry();
            }
        }
        return localInstance;
    }

    public final Set<VersionEntry> libraries = new HashSet<VersionEntry>();

    public Set<VersionEntry> getLibraries() {
        synchronized (libraries) {
            // Returns a read-only view, not a copy, so entries added to libraries later still show
            // through it.
            return Collections.unmodifiableSet(libraries);
        }
    }
}
