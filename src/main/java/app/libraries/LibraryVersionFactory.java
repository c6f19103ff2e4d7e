/*
 * Builds a LibraryVersionList from the container's set of VersionEntry items plus the shared
 * registry; one stateless INSTANCE serves every request.
 */
package app.libraries;

import app.platform.core.components.DependencyContainer;
import app.platform.core.components.InstanceFactory;

public final class LibraryVersionFactory implements InstanceFactory {

    public static final LibraryVersionFactory INSTANCE = new LibraryVersionFactory();

    @Override
    public Object create(DependencyContainer container) {
        return new LibraryVersionList(container.getSet(VersionEntry.class), LibraryVersionRegistry.getInstance());
    }
}
