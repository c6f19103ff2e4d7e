package app.libraries;

// Version provider that can provide a string of library versions.
public interface VersionProvider {
    /**
     * Returns the known library versions joined into one string.
     */
    String describe();
}
