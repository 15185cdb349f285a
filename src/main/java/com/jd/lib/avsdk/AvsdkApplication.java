/*
 * Looks up a public no-argument method by class name and method name through the given class
 * loader, and gives null when the class or the method cannot be found.
 */
package com.jd.lib.avsdk;

import java.lang.reflect.Method;

/**
 * Finds a host-app static method by name, for hooks the SDK can't link to.
 */
public class AvsdkApplication {

    /** The no-argument method of the class, or null when either is not there. */
    public static Method getMethod(ClassLoader classLoader, String className, String methodName) {
        try {
            // Passing true initialises the class, so its static initialisers run during the
            // lookup.
            return Class.forName(className, true, classLoader).getMethod(methodName);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }
}
