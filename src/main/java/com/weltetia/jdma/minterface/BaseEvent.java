/*
 * Each toMap call builds a new HashMap that the caller owns; getExtra is called twice, once to
 * test it and once to store it.
 */
package com.weltetia.jdma.minterface;

import java.util.HashMap;

/**
 * Base of an event: toMap() holds the subclass's fields, the event type and, when there is one, the extra.
 */
public abstract class BaseEvent {

    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        fillMap(map);
        // Put after fillMap, so these override subclass keys with the same name; when the extra is
        // null, a subclass "extra" key is kept.
        map.put("event_type", getEventType());
        if (getExtra() != null) {
            map.put("extra", getExtra());
        }
        return map;
    }

    protected abstract void fillMap(HashMap<String, String> map);

    public abstract String getEventType();

    public abstract String getExtra();
}
