package scoped;

/**
 * Marker interface for scoped providers.
 */
public interface ScopedProvider extends javax.inject.Provider {}
