/*
 * Callback that MessageBus invokes on the main looper for each delivered message.
 */
package com.bellalio.videoeditor.videomaker.videoshow.messaging;

public interface MessageListener {
    void onMessage(PublishedMessage message);
}
