/*
 * A mutable pair of strings, where type decides how content is read.
 */
package com.jd.lib.avsdk.event;

/**
 * A server notify message for the call screen: type "1" carries the queue length, type "3" the
 * to-record content.
 */
public class MsgEvent {
    public String type;
    public String content;

    public MsgEvent(String type, String content) {
        this.type = type;
        this.content = content;
    }
}
