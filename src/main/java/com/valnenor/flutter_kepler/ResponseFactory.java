/*
 * Builds PluginResponse objects that always have a null payload, turning an integer code into its
 * decimal string.
 */
package com.valnenor.flutter_kepler;

public class ResponseFactory {

    public static PluginResponse create(int errorCode, String errorMessage) {
        return new PluginResponse(String.valueOf(errorCode), errorMessage, null);
    }

    public static PluginResponse fromErrorCode(int errorCode) {
        // Known codes get fixed messages; for example, -3003 yields errorCode "-3003" with the
        // message that the jump URL was null.
        switch (errorCode) {
            case 2:
                return new PluginResponse(String.valueOf(errorCode), "用户取消", null);
            case -1:
                return new PluginResponse(String.valueOf(errorCode), "获取cookie过程出错", null);
            case -3001:
                return new PluginResponse(String.valueOf(errorCode), "初始化失败", null);
            case -3002:
                return new PluginResponse(String.valueOf(errorCode), "初始化没有完成", null);
            case -3003:
                return new PluginResponse(String.valueOf(errorCode), "跳转url为null", null);
            case -3004:
                return new PluginResponse(String.valueOf(errorCode), "打开授权页面失败", null);
            default:
                // Any unlisted code, including 0, gets the generic undefined-failure message.
                return new PluginResponse(String.valueOf(errorCode), "未定义的失败原因", null);
        }
    }
}
