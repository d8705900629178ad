/*
 * Creates a new java.util.concurrent executor of the kind picked by an integer code. No state is
 * kept between calls, so each call returns a separate pool that only the caller holds and must
 * shut down.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

    /**
     * 按类型创建线程池:
     * 1 带缓存的线程池, 2 固定数量的线程池, 3 支持定时和周期性执行的线程池,
     * 4 单线程池, 5 支持定时和周期性执行的单线程池, 其他类型返回 null
     */
    public static ExecutorService createExecutor(int taskType) {
        ExecutorService executor = null;

        switch (taskType) {
            case 1:
                executor = Executors.newCachedThreadPool();
                break;

            case 2:
                // Sized at three threads per available processor, so a device reporting 8
                // processors gets 24 threads. The scheduled pool in case 3 uses the same count.
                executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3);
                break;

            case 3:
                executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 3);
                break;

            case 4:
                executor = Executors.newSingleThreadExecutor();
                break;

            case 5:
                executor = Executors.newSingleThreadScheduledExecutor();
                break;

            default:
                break;
        }

        return executor;
    }


}
