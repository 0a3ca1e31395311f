package com.baidu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * Tries public methods, including inherited ones, then declared ones made accessible.
     * The receiver is null for static methods. Any failure returns null,
     * indistinguishable from a null result.
     */
    public static Object invokeMethod(Class<?> aClass, Object receiver,
                                      String methodName, Class<?>[] paramTypes, Object... values) {
        if (aClass != null && methodName != null) {
            try {
                Method method = aClass.getMethod(methodName, paramTypes);
                return method.invoke(receiver, values);
            } catch (Exception e) {
                try {
                    Method method = aClass.getDeclaredMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    return method.invoke(receiver, values);
                } catch (Exception e2) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Tries public fields, then declared ones made accessible. instance is the owning
     * object; any failure returns null.
     */
    public static Object getFieldValue(Class<?> aClass, String fieldName, Object instance) {
        if (aClass != null && fieldName != null) {
            try {
                Field field = aClass.getField(fieldName);
                return field.get(instance);
            } catch (Exception e) {
                try {
                    Field field = aClass.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field.get(instance);
                } catch (Exception e2) {
                    return null;
                }
            }
        }
        return null;
    }
}
