package com.weltetia.jdma.minterface;

/**
 * Stores boolean flags by key, reads text with a default, and reports activity.
 */
public interface FlagStore {
    boolean putFlag(String key, boolean flag);

    String getText(String key, String defVal);

    boolean isActive();

}
