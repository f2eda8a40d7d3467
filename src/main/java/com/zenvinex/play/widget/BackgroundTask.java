/*
 * Abstract Runnable base; subclasses must implement run, start, stop and submit.
 */
package com.zenvinex.play.widget;

/**
 * @Description background task
 */
public abstract class BackgroundTask implements Runnable {

    public abstract void start();
    public abstract void stop();
    public abstract void submit(Runnable task);
}
