/*
 * Declares one factory method that builds an object from a DependencyContainer.
 */
package app.platform.core.components;

// Builds one instance from what the container holds.
public interface InstanceFactory {
    Object create(DependencyContainer container);
}
