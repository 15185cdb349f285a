/*
 * Two modes, each holding a label: "simple" or empty.
 */
package com.weltetia.jdma.minterface;

public enum AppMode {
    SIMPLE("simple"),
    NORMAL(""),
    ;

    private String label;

    AppMode(String label) {
        this.label = label;
    }

}
