/*
 * Builds mutable collections from varargs, and wraps a collection so that it is loaded from a JSON
 * file when created and written back to that file after changes. Each factory method returns a new
 * HashSet, Stack, ArrayDeque, ArrayList or HashMap, filled in argument order.
 * getAutosavingCollection returns a private wrapper that forwards every call to an inner
 * collection. The wrapper's add and remove, and its iterator's methods, serialize the whole inner
 * collection to the file after each call, and the bulk methods go through those, so they save too.
 * Failed writes are logged and the in-memory change is kept.
 */
package com.rentalio.stickytape.utils.collections;

import com.rentalio.stickytape.StickyLib;
import com.rentalio.stickytape.utils.DebugLib;
import com.rentalio.stickytape.utils.SerializationLib;
import com.rentalio.stickytape.utils.exceptions.InternalException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

public class CollectionsLib {
    
    /**
     * The returned wrapper may hold a collection read from toSave instead of the one passed in;
     * see the wrapper's constructor.
     */
    public static <C extends Collection<E>, E> Collection<E> getAutosavingCollection(C collection, File toSave) {
        return new CollectionWrapper<>(collection, toSave);
    }
    
    public static <T> Set<T> setOf() {
        return new HashSet<>();
    }
    
    /**
     * Duplicates collapse, so setOf(1, 1, 2) has two elements, and iteration order follows
     * hashing, not argument order.
     */
    public static <T> Set<T> setOf(T... objects) {
        Set<T> list = new HashSet<>();
        Collections.addAll(list, objects);
        return list;
    }
    
    public static <T> Stack<T> stackOf() {
        return new Stack<>();
    }
    
    /**
     * Elements are pushed in order, so stackOf(1, 2, 3) has 3 on top and pop returns 3 first.
     */
    public static <T> Stack<T> stackOf(T... objects) {
        Stack<T> list = new Stack<>();
        Collections.addAll(list, objects);
        return list;
    }
    
    public static <T> Deque<T> queueOf() {
        return new ArrayDeque<>();
    }
    
    /**
     * The first argument becomes the head, so queueOf(1, 2).poll() returns 1; ArrayDeque rejects
     * null elements with a NullPointerException.
     */
    public static <T> Deque<T> queueOf(T... objects) {
        Deque<T> list = new ArrayDeque<>();
        Collections.addAll(list, objects);
        return list;
    }
    
    public static <T> List<T> listOf() {
        return new ArrayList<>();
    }
    
    public static <T> List<T> listOf(T... objects) {
        List<T> list = new ArrayList<>();
        Collections.addAll(list, objects);
        return list;
    }
    
    public static <K, V> Map<K, V> mapOf() {
        return new HashMap<>();
    }
    
    /**
     * A call whose arguments are all Pairs resolves to this overload as the more specific one, and
     * a later pair with an equal key replaces the earlier value.
     */
    public static <K, V> Map<K, V> mapOf(Pair<K, V>... pairs) {
        Map<K, V> map = mapOf();
        for (Pair<K, V> pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
    
    /**
     * Arguments alternate key and value: mapOf("a", 1, "b", 2) puts indexes 0 and 2 into keys [a,
     * b] and indexes 1 and 3 into values [1, 2], giving {a=1, b=2}. An odd count such as three
     * arguments throws before anything is split. The casts are unchecked, so a wrong type only
     * shows up when an entry is later used.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> mapOf(Object... objects) {
        Map<K, V> map = mapOf();
        if (objects.length % 2 != 0) throw new RuntimeException("Invalid vararg call to CollectionsLib.mapOf()!");
        List<K> keys = listOf();
        List<V> values = listOf();
        for (int i = 0; i < objects.length; i++) {
            if (i % 2 == 0) keys.add((K) objects[i]);
            else values.add((V) objects[i]);
        }
    
        if (keys.size() != values.size())
            throw new InternalException("Keys' size not the same as values' size? isn't that mathematically impossible? ");
    
        // Keys and values are paired by index, and a repeated key keeps the value that comes
        // later.
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
    
        return map;
    }
    
    /**
     * Reads go straight to the delegate, and each save writes the whole delegate as JSON on the
     * calling thread.
     */
    private static class CollectionWrapper<E> implements Collection<E> {
        
        private Collection<E> delegate;
        
        private final File file;
        
        /**
         * Tries to load the file as JSON into the runtime class of the given collection, such as
         * ArrayList. If that succeeds, the loaded collection replaces the argument and the
         * argument's own elements are not kept. Any exception, such as a missing or unreadable
         * file, falls back to the argument itself.
         */
        CollectionWrapper(Collection<E> delegate, File file) {
            this.file = file;
            try {
                this.delegate = SerializationLib.INSTANCE.getFromJsonWithClass(file, delegate.getClass());
            } catch (Exception ignored) {
                this.delegate = delegate;
            }
        }
        
        @Override
        public int size() {
            return delegate.size();
        }
        
        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }
        
        @Override
        public boolean contains(Object o) {
            return delegate.contains(o);
        }
        
        @NotNull
        @Override
        public Iterator<E> iterator() {
            // Saving happens after hasNext and next as well as after remove, so a loop over three
            // elements writes the file seven times.
            return new Iterator<E>() {
                private final Iterator<E> iterator = delegate.iterator();

                @Override
                public boolean hasNext() {
                    boolean hasNext = iterator.hasNext();
                    
                    try {
                        FileUtils.write(file, SerializationLib.INSTANCE.toJson(delegate));
                    } catch (IOException e) {
                        StickyLib.LOG.println(e, DebugLib.VerbosityLevelEnum.ERROR);
                    }
                    
                    return hasNext;
                }
                
                @Override
                public E next() {
                    E next = iterator.next();
    
                    try {
                        FileUtils.write(file, SerializationLib.INSTANCE.toJson(delegate));
                    } catch (IOException e) {
                        StickyLib.LOG.println(e, DebugLib.VerbosityLevelEnum.ERROR);
                    }
    
                    return next;
                }
    
                @Override
                public void remove() {
                    // Removal goes through the inner iterator, so removeIf, retainAll and clear,
                    // which use this iterator, are persisted by the save below.
                    iterator.remove();
    
                    try {
                        FileUtils.write(file, SerializationLib.INSTANCE.toJson(delegate));
                    } catch (IOException e) {
                        StickyLib.LOG.println(e, DebugLib.VerbosityLevelEnum.ERROR);
                    }
                }
            };
        }
        
        @NotNull
        @Override
        public Object[] toArray() {
            return delegate.toArray();
        }
        
        @NotNull
        @Override
        public <T> T[] toArray(@NotNull T[] a) {
            return delegate.toArray(a);
        }
        
        @Override
        public boolean add(E e) {
            // The file is rewritten whether or not the delegate changed; adding a duplicate to a
            // set still saves and returns false.
            boolean flag = delegate.add(e);
    
            try {
                FileUtils.write(file, SerializationLib.INSTANCE.toJson(delegate));
            } catch (IOException er) {
                StickyLib.LOG.println(er, DebugLib.VerbosityLevelEnum.ERROR);
            }
            
            return flag;
        }
        
        @Override
        public boolean remove(Object o) {
            boolean flag = delegate.remove(o);
            
            try {
                FileUtils.write(file, SerializationLib.INSTANCE.toJson(delegate));
            } catch (IOException er) {
                StickyLib.LOG.println(er, DebugLib.VerbosityLevelEnum.ERROR);
            }
    
            return flag;
        }
        
        @Override
        public boolean containsAll(@NotNull Collection<?> c) {
            return delegate.containsAll(c);
        }
        
        @Override
        public boolean addAll(@NotNull Collection<? extends E> c) {
            boolean flag = false;
            // Each element goes through this class's add, so the file is written once per element,
            // and an empty argument returns false without writing.
            for (E e : c) {
                flag |= add(e);
            }
            return flag;
        }
        
        @Override
        public boolean removeAll(@NotNull Collection<?> c) {
            boolean flag = false;
            // Each element goes through this class's remove, saving once per element, and the
            // result is true if any single removal changed the delegate.
            for (Object e : c) {
                flag |= remove(e);
            }
            return flag;
        }
        
        @Override
        public boolean retainAll(@NotNull Collection<?> c) {
            // Collection's default removeIf walks iterator() and calls Iterator.remove, so each
            // dropped element triggers a save through the wrapper's iterator.
            return this.removeIf(a -> !c.contains(a));
        }
        
        @Override
        public void clear() {
            // Empties through removeIf rather than delegate.clear so that the saving iterator
            // runs; an already empty collection still saves once, from hasNext.
            this.removeIf(a -> true);
        }
    }
    
}
