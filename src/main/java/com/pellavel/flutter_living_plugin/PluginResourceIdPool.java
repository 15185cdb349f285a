/*
 * Holds two fixed integer resource IDs as compile-time constants.
 */
package com.pellavel.flutter_living_plugin;

/**
 * 插件使用的资源 ID。
 */
public final class PluginResourceIdPool {

	public static final int firstResourceId = 2131492893;
	public static final int secondResourceId = 2131492923;

}
