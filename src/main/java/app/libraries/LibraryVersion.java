/*
 * Immutable value that pairs a library name with a version string; equality, hashing and the text
 * form all use both fields. Instances are the entries that the version list joins into
 * "name/version" text.
 */
package app.libraries;

public final class LibraryVersion extends VersionEntry {

    // Library's name.
    public final String libraryName;

    // The version of this library.
    public final String version;

    /**
     * Both arguments must be non-null: a null name fails before a null version is checked, so the
     * exception names whichever of the two is null first.
     */
    public LibraryVersion(String libraryName, String version) {
        if (libraryName == null) throw new NullPointerException("Null libraryName");

        this.libraryName = libraryName;

        if (version == null) throw new NullPointerException("Null version");

        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;

        if (o instanceof VersionEntry) {
            // Every entry is expected to be a LibraryVersion.
            LibraryVersion other = (LibraryVersion) o;
            return (this.libraryName.equals(other.libraryName)) && (this.version.equals(other.version));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes both field hashes, so any two entries that equals treats as equal get the same
        // hash, as HashSet storage needs.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{"
                + "libraryName="
                + libraryName
                + ", "
                + "version="
                + version
                + "}";
    }
}
