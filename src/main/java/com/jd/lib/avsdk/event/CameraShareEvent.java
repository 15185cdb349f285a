/*
 * Readers only get flags. An event comes from the two-argument constructor or from Builder, which
 * sets each flag on one shared instance and returns that instance from create.
 */
package com.jd.lib.avsdk.event;

/**
 * A camera change, local or remote (isRemote), posted to the call screen.
 */
public class CameraShareEvent {
    private boolean init;
    private boolean swap;
    private boolean shared;
    private boolean remote;
    private boolean onConnected;

    /**
     * With this constructor, init, swap and onConnected stay false.
     */
    public CameraShareEvent(boolean remote, boolean shared) {
        this.remote = remote;
        this.shared = shared;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isSwap() {
        return swap;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isOnConnected() {
        return onConnected;
    }

    public static class Builder {
        /**
         * Each builder holds a single event. create returns the same object every time, and
         * setters called after create still change it.
         */
        private final CameraShareEvent event = new CameraShareEvent(false, false);

        public Builder setInit(boolean init) {
            event.init = init;
            return this;
        }

        public Builder setSwap(boolean swap) {
            event.swap = swap;
            return this;
        }

        public Builder setShared(boolean shared) {
            event.shared = shared;
            return this;
        }

        public Builder setRemote(boolean remote) {
            event.remote = remote;
            return this;
        }

        public Builder setOnConnected(boolean onConnected) {
            event.onConnected = onConnected;
            return this;
        }

        public CameraShareEvent create() {
            return event;
        }
    }
}
