package com.rentalio.stickytape.utils;

public class ReflectionLib {

    @SuppressWarnings("unchecked")
    public static <T> T getStaticField(Class<?> clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return (T) clazz.getDeclaredField(fieldName).get(null);
    }

    public static <T> T getStaticField(String clazzName, String fieldName) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getStaticField(Class.forName(clazzName), fieldName);
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getDynamicField(Class<E> clazz, String fieldName, E instance) throws NoSuchFieldException, IllegalAccessException {
        return (T) clazz.getDeclaredField(fieldName).get(instance);
    }

    public static <T, E> T getDynamicField(String clazzName, String fieldName, E instance) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getDynamicField((Class<E>) Class.forName(clazzName), fieldName, instance);
    }
}
