/*
 * Formats a member's pin or name for display as a phone number.
 */
package com.jd.lib.meeting.utils;

public class MeetingUtils {
    /**
     * The number shown for a phone member: the pin (or name) from its first digit on, or as it is
     * when it has no digit; null gives "".
     */
    public static String getOutCallNum(String pinOrName) {
        if (pinOrName == null) {
            return "";
        }
        // Cuts only the leading non-digits: "abc123" gives "123", and "a1b" gives "1b" because the
        // scan stops at the first digit.
        for (int i = 0; i < pinOrName.length(); i++) {
            if (Character.isDigit(pinOrName.charAt(i))) {
                return pinOrName.substring(i);
            }
        }
        return pinOrName;
    }
}
