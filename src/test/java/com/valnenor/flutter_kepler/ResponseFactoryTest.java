/*
 * Checks that ResponseFactory maps numeric error codes to their messages, and that
 * PluginResponse's map carries the code as a string, an exception's message after a prefix, and a
 * success value under data.
 */
package com.valnenor.flutter_kepler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class ResponseFactoryTest {
    @Test
    public void errorCodesMapToTheirMessages() {
        Map<String, Object> cancelled = ResponseFactory.fromErrorCode(2).toMap();
        assertEquals("2", cancelled.get("errorCode"));
        assertEquals("用户取消", cancelled.get("errorMessage"));
        assertEquals("初始化没有完成", ResponseFactory.fromErrorCode(-3002).toMap().get("errorMessage"));
        // 0 has no entry of its own, so it gets the undefined-reason message.
        assertEquals("未定义的失败原因", ResponseFactory.fromErrorCode(0).toMap().get("errorMessage"));
        // An exception reply uses code -99999 whatever the exception's type.
        assertEquals("-99999", PluginResponse.error(new IllegalStateException("x")).toMap().get("errorCode"));
        assertEquals("异常中止: x", PluginResponse.error(new IllegalStateException("x")).toMap().get("errorMessage"));
        Map<String, Object> ok = PluginResponse.success("data").toMap();
        assertEquals("0", ok.get("errorCode"));
        assertEquals("data", ok.get("data"));
    }
}
