/*
 * Carries one plugin call's result as an error code string, a message and an optional payload.
 * Instances come from the constructor or the error and success factories, and toMap flattens them
 * into a map keyed errorCode, errorMessage and data.
 */
package com.valnenor.flutter_kepler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PluginResponse implements Serializable {
    private String errorCode;
    private String errorMessage;
    private Object data;

    public PluginResponse(String errorCode, String errorMessage, Object data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static PluginResponse error(Exception e) {
        // If the exception's message is null, string concatenation appends the text "null".
        return new PluginResponse("-99999", "异常中止: " + e.getMessage(), null);
    }

    public static PluginResponse success(Object data) {
        return new PluginResponse("0", "成功", data);
    }

    public Map<String, Object> toMap() {
        // A new HashMap is built on each call, and null fields are stored as null values.
        Map<String, Object> map = new HashMap<>();
        map.put("errorCode", errorCode);
        map.put("errorMessage", errorMessage);
        map.put("data", data);
        return map;
    }
}
