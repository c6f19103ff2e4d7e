package app.platform.core.components;

import java.util.Set;

// Hands out the registered instances of a type; the caller supplies it.
public interface DependencyContainer {
    <T> Set<T> getSet(Class<T> type);
}
