package com.weltetia.jdma.minterface;

/**
 * Looks up string values by key and reports whether checking is enabled.
 */
public interface FeatureChecker {
    String lookup(String key);

    boolean isEnabled();
}
