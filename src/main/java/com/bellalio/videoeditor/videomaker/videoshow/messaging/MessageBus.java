package com.bellalio.videoeditor.videomaker.videoshow.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lightweight publish/subscribe message bus. Supports multiple topics and
 * listeners. Listener callbacks are delivered on the UI (main) thread.
 */
public class MessageBus {

    private static MessageBus instance = null;
    private Map<Integer, List<MessageListener>> listeners;
    private final Object lock = new Object();
    /**
     * This is the only message code the handler acts on, and every delivery from deliverAsync uses
     * it.
     */
    private final int initialCode = 0x0;
    private Handler handler;

    private MessageBus() {
        this.listeners = new HashMap<Integer, List<MessageListener>>();


        // The handler is bound to the main looper, so listener callbacks run on the UI thread
        // whichever thread published.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Calls every listener registered for the message's topic, in the order they
                    // were added.
                    case initialCode:
                        PublishedMessage message = PublishedMessage.class.cast(msg.obj);
                        int topic = message.getTopic();
                        List<MessageListener> list = null;
                        synchronized (lock) {
                            if (listeners.containsKey(topic)) {
                                list = new ArrayList<MessageListener>(listeners.get(topic));
                            }
                        }
                        if (list != null) {

                            for (MessageListener listener : list) {
                                listener.onMessage(message);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Retrieves the instance of the singleton messsage bus.
     * @return the instance of the message bus
     */
    public static MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }

        return instance;
    }

    /**
     * Adds a listener for the specified topic. It is only necessary to
     * call this method once. Subsequent calls have no effect.
     * @param topic the topic to listen on
     * @param listener the listener to receive message callbacks for the topic.
     * @return true if the listener was added, false otherwise.
     */
    public boolean addListener(Integer topic, MessageListener listener) {
        // The topic must be positive and the listener non-null. Otherwise nothing is registered
        // and false is returned.
        if (topic > 0 && listener != null) {
            synchronized (lock) {
                List<MessageListener> list;

                if (listeners.containsKey(topic)) {
                    list = listeners.get(topic);

                    // Adding the same listener again leaves a single entry but still reports true.
                    if (list.contains(listener)) {
                        return true;
                    }
                } else {
                    list = new ArrayList<MessageListener>();
                }

                list.add(listener);
                // For an existing topic this puts back the same list. For a new topic it stores
                // the freshly created list.
                listeners.put(topic, list);
                return true;
            }
        }

        return false;
    }

    /**
     * Publishes the message to any listeners registered for the topic of the
     * message.
     * @param topic the topic of the message to be published
     * @param payload the payload to deliver with the message
     */
    public boolean publish(int topic, Object payload) {
        // Non-positive topics are dropped, in the same way addListener never registers them.
        if (topic > 0) {
            synchronized (lock) {
                LogUtil2.logDebug("myIMsgListener", "publish start");
                deliverAsync(topic, payload);
            }
        }
        return false;
    }

    /**
     * Delivers a message asynchronously. The background thread polls every
     * three seconds until a listener is registered for the topic.
     * @param topic the topic to deliver messages on
     * @param payload the payload to deliver with the message
     */
    private void deliverAsync(final int topic, final Object payload) {

        // Each publish starts its own thread, so two messages on one topic may reach listeners in
        // either order.
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil2.logDebug("myIMsgListener", "publish  run");
                // Checks every 3000 ms until some listener exists for the topic. A message
                // published before anyone subscribes waits here instead of being lost.
                while (!hasListeners(topic)) {
                    try {
                        LogUtil2.logDebug("myIMsgListener", "publish  run wait");
                        this.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil2.logDebug("myIMsgListener", "publish  run success");
                Message msg = new Message();
                PublishedMessage pubMsg = new PublishedMessage(topic, payload);
                msg.what = initialCode;
                msg.obj = pubMsg;
                handler.sendMessage(msg);
            }
        }.start();

    }

    private boolean hasListeners(int topic) {
        synchronized (lock) {
            return listeners.containsKey(topic);
        }
    }

    /**
     * Removes a listener for the specified topic.
     * @param topic the topic to with which the specified listener was associated
     * @param listener the listener to stop senting message callbacks to for the topic.
     * @return true if the listener was removed, false otherwise.
     */
    public boolean removeListener(int topic, MessageListener listener) {
        if (topic > 0) {
            synchronized (lock) {
                // Returns true whenever the topic exists, even if the listener was not in its
                // list. Removing the last listener deletes the topic, so later publishes on it
                // wait again in deliverAsync.
                if (listeners.containsKey(topic)) {
                    listeners.get(topic).remove(listener);
                    if(listeners.get(topic).size() == 0) {
                        listeners.remove(topic);
                    }

                    return true;
                }
            }
        }

        return false;
    }

}
