/*
 * An immutable pair: whether the speaker is on, and whether the hands-free button may be pressed.
 */
package com.jd.lib.avsdk.event;

/**
 * Speaker state for the call screen's hands-free button.
 */
public class HandsFreeEvent {
    private final boolean handsFree;
    /**
     * Fixed at construction, so a change of state needs a new event.
     */
    private final boolean clickable;

    public HandsFreeEvent(boolean handsFree, boolean clickable) {
        this.handsFree = handsFree;
        this.clickable = clickable;
    }

    public boolean isHandsFree() {
        return handsFree;
    }

    public boolean isClickable() {
        return clickable;
    }
}
