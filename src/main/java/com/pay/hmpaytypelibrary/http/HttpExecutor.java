package com.pay.hmpaytypelibrary.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the pay requests off the main thread.
 */
public class HttpExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
