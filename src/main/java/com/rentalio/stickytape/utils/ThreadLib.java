/*
 * Keeps a static registry of threads it starts, pruning finished ones on each start and stopping
 * all registered ones on request; every public method locks the class, so registration and pruning
 * never interleave.
 */
package com.rentalio.stickytape.utils;

import java.util.ArrayList;

public final class ThreadLib {

    private static ArrayList<Thread> threads = new ArrayList<>();

    private ThreadLib() {

    }

    public static synchronized Thread addThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        threads.add(thread);
        thread.start();
        tick();
        return thread;
    }

    public static synchronized Thread addDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        threads.add(thread);
        // setDaemon has to come before start, as Thread rejects it on a live thread.
        thread.setDaemon(true);
        thread.start();
        tick();
        return thread;
    }

    public static synchronized Thread addDaemonThread(Thread thread) {
        threads.add(thread);
        thread.setDaemon(true);
        thread.start();
        tick();
        return thread;
    }

    public static synchronized void stopAll() {
        ArrayList<Thread> temp = new ArrayList<>(threads);
        for (Thread thread : temp) {
            //noinspection deprecation
            thread.stop();
            threads.remove(thread);
        }
    }

    public static synchronized void tick() {
        // Iterates a copy so removing from the registry mid-loop cannot throw
        // ConcurrentModificationException.
        ArrayList<Thread> temp = new ArrayList<>(threads);
        for (Thread thread : temp) {
            if (!thread.isAlive()) {
                threads.remove(thread);
            }
        }
    }
}
