package com.rentalio.stickytape.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

public final class TimerLib {
    
    private TimerLib() {
    }
    
    /**
     * Starts at once: the returned task is already scheduled, runs first with no delay and then
     * every tickSpeed milliseconds, at least 1.
     */
    public static Processor addProcess(int tickSpeed, int maxTick, Consumer<Float> consumer) {
        return new Processor(tickSpeed, maxTick, consumer);
    }
    
    /**
     * The consumer runs on this task's own Timer thread, not on the caller's thread.
     */
    public static class Processor extends TimerTask {
        
        private final int maxTicks;
        private Consumer<Float> consumer;
        private final Timer timer = new Timer();
        private int ticks;
        
        Processor(int tickSpeed, int maxTicks, Consumer<Float> consumer) {
            this.maxTicks = Math.max(0, maxTicks);
            this.consumer = consumer;
            timer.scheduleAtFixedRate(this, 0, Math.max(1, tickSpeed));
        }
        
        @Override
        public void run() {
            // Reports ticks/maxTicks; maxTicks 4 gives 0.25, 0.5, 0.75, 1.0, and the next run
            // cancels the task and ends its Timer thread. A maxTicks of 0 or less cancels on the
            // first run, before any division.
            if (ticks >= maxTicks) {
                cancel();
                timer.cancel();
                return;
            }
            ticks++;
            consumer.accept((float) ticks / maxTicks);
        }

        public Consumer<Float> getConsumer() {
            return consumer;
        }
        
        public void setConsumer(Consumer<Float> consumer) {
            this.consumer = consumer;
        }
    }
    
}
