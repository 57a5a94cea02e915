package com.taldalia.avatarlauncher;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads a system property (android.os.SystemProperties, a hidden API reached by reflection).
 */
public class SystemPropertyReader {

    /** The property's value; "" when it is unset or can't be read. */
    public static String getSystemProperty(Context context, String key) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
