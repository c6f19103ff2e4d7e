package app.libraries;

// Base type of the entries a VersionProvider joins; LibraryVersion is the one kind.
public abstract class VersionEntry {
}
