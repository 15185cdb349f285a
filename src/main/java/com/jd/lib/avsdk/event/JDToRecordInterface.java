/*
 * onToRecord must be implemented. onRecordTips has an empty default body.
 */
package com.jd.lib.avsdk.event;

/**
 * The call screen's to-record prompts. onRecordTips gets the route type; screens that show no
 * tips leave it as is.
 */
public interface JDToRecordInterface {
    void onToRecord();

    default void onRecordTips(int type) {
    }
}
