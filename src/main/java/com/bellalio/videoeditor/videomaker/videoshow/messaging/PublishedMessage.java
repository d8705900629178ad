/*
 * Pairs a fixed int topic with a replaceable payload; MessageBus builds one per publish and passes
 * it to every listener of that topic.
 */
package com.bellalio.videoeditor.videomaker.videoshow.messaging;

public class PublishedMessage {

    private int topic;
    private Object payload;

    public PublishedMessage(int topic, Object payload) {
        this.topic = topic;
        setPayload(payload);
    }

    public int getTopic() {
        return topic;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

}
