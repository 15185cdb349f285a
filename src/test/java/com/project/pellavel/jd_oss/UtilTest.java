/*
 * Checks two Util helpers: getBytesString picks a unit by the size, and messageText turns a
 * service error code and an HTTP status into a user message, with one general message as the
 * fallback.
 */
package com.project.pellavel.jd_oss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
    private final Util util = new Util();

    @Test
    public void bytesAreShownInTheFirstUnitUnder512() {
        assertEquals("0.10 KB", util.getBytesString(100));
        // 511 KB is the last size kept in KB; at 512 KB the next unit is used, 524288 / 1048576
        // giving 0.50 MB.
        assertEquals("511.00 KB", util.getBytesString(511 * 1024));
        assertEquals("0.50 MB", util.getBytesString(512 * 1024));
        assertEquals("1.00 GB", util.getBytesString(1L << 30));
        // 512 TB gives an empty string rather than any larger unit.
        assertEquals("", util.getBytesString(512L << 40));
    }

    @Test
    public void errorCodesMapToMessages() {
        assertEquals("不存在该bucket", util.messageText("NoSuchBucket", 404));
        assertEquals("服务端内部错误", util.messageText("InternalError", 500));
        assertEquals("上传失败", util.messageText("NoSuchThing", 400));
        // A null code falls back to the same general message as an unknown one.
        assertEquals("上传失败", util.messageText(null, 500));
        // TemporaryRedirect has two messages, chosen by the status: 302 here and 307 below.
        assertEquals("该资源已经被临时改变了位置，请利用HTTP Location来重定向到正确的新位置", util.messageText("TemporaryRedirect", 302));
        assertEquals("在DNS更新期间，您将被临时重定向", util.messageText("TemporaryRedirect", 307));
    }
}
