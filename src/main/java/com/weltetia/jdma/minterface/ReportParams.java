/*
 * Each build call makes a new HashMap, so a caller may change the result without affecting later
 * calls.
 */
package com.weltetia.jdma.minterface;

import java.util.HashMap;

/**
 * Base of a raw report: subclasses put their own fields, build() adds the event type and category.
 */
public abstract class ReportParams {

    public HashMap<String, String> build() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        putParams(mParams);
        // Put after putParams, so these override subclass keys with the same name; null values are
        // stored as they are, since HashMap allows them.
        mParams.put("event_type", getEventType());
        mParams.put("category", getCategory());
        return mParams;
    }

    protected abstract void putParams(HashMap<String, String> mParams);

    public abstract String getEventType();

    public abstract String getCategory();
}
