/*
 * Stand-in for NetEase's util library (com.netease.util), which no registry serves: the XStream
 * reflection provider that DSConf reads and writes its XML with.
 */
package com.netease.util;

import com.thoughtworks.xstream.converters.reflection.ObjectAccessException;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets a field through its class's public setter where there is one, else as XStream does.
 * Classes without a no-argument constructor are created without calling a constructor.
 */
public class FieldBySetReflectionProvider extends SunUnsafeReflectionProvider {

    @Override
    @SuppressWarnings("rawtypes")
    public void writeField(Object object, String fieldName, Object value, Class definedIn) {
        String setterName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        for (Method m : definedIn.getMethods()) {
            if (m.getName().equals(setterName) && m.getParameterTypes().length == 1) {
                try {
                    m.invoke(object, value);
                    return;
                } catch (IllegalArgumentException e) {
                    // the value is not of this setter's type
                } catch (IllegalAccessException e) {
                    throw new ObjectAccessException("Cannot call " + setterName, e);
                } catch (InvocationTargetException e) {
                    throw new ObjectAccessException("Cannot call " + setterName, e.getCause());
                }
            }
        }
        super.writeField(object, fieldName, value, definedIn);
    }
}
