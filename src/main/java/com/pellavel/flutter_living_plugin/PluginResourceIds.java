/*
 * Holds a single fixed integer resource ID as a compile-time constant.
 */
package com.pellavel.flutter_living_plugin;

/**
 * 插件使用的资源 ID。
 */
public final class PluginResourceIds {

    public static final int notificationDrawable = 2131230845;

}
