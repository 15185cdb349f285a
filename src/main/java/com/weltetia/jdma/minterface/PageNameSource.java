package com.weltetia.jdma.minterface;

/**
 * Supplies a page name, which TrackerConfig prefers over its own field.
 */
public interface PageNameSource {
    String getName();
}
