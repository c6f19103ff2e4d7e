/*
 * Produces a space-separated "name/version" description of libraries. The set given at
 * construction is joined once and kept, while the registry's set is joined again on each describe
 * call and appended after it.
 */
package app.libraries;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionList implements VersionProvider {

    /**
     * Casts each entry to LibraryVersion and puts one space only between entries, so {a 1, b 2}
     * gives "a/1 b/2" in set iteration order and an empty set gives "".
     */
    public static String joinVersions(Set<VersionEntry> libraryVersions) {
        StringBuilder versions = new StringBuilder();
        Iterator<VersionEntry> iterator = libraryVersions.iterator();

        while (iterator.hasNext()) {
            LibraryVersion version = (LibraryVersion) iterator.next();

            versions.append(version.libraryName);
            versions.append('/');
            versions.append(version.version);

            if (iterator.hasNext()) {
                versions.append(' ');
            }
        }
        return versions.toString();
    }

    public final String versions;
    public final LibraryVersionRegistry registry;

    public LibraryVersionList(Set<VersionEntry> libraryVersions, LibraryVersionRegistry registry) {
        this.versions = joinVersions(libraryVersions);
        this.registry = registry;
    }

    @Override
    public String describe() {
        Set<VersionEntry> versions = registry.getLibraries();

        // Returning early when the registry is empty avoids a trailing space after the fixed part.
        if (versions.isEmpty()) return this.versions;

        return this.versions + ' ' + joinVersions(versions);
    }
}
