/*
 * Reads field values by name through reflection, for static fields with no instance and for
 * instance fields of a given object, loading the class by name when a string is passed.
 */
package com.rentalio.stickytape.utils;

import java.lang.reflect.Field;

public class ReflectionLib {

    @SuppressWarnings("unchecked")
    public static <T> T getStaticField(Class<?> clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // Only fields declared on this exact class are found, not inherited ones; the unchecked
        // cast means a wrong T fails at the caller's assignment with ClassCastException.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    public static <T> T getStaticField(String clazzName, String fieldName) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getStaticField(Class.forName(clazzName), fieldName);
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getDynamicField(Class<E> clazz, String fieldName, E instance) throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(instance);
    }

    public static <T, E> T getDynamicField(String clazzName, String fieldName, E instance) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getDynamicField((Class<E>) Class.forName(clazzName), fieldName, instance);
    }
}
