/*
 * Makes the no-argument stopRender call the flagged stopRender with false.
 */
package com.jd.lib.avsdk.ui.view;

import com.jd.lib.meeting.RoomRender;

/**
 * The 1:1 call's render: a meeting RoomRender whose stopRender keeps the image and the attached view,
 * so a swap can move the view to the other render.
 */
public class VideoRender extends RoomRender {

    public void stopRender() {
        stopRender(false);
    }
}
