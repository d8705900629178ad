/*
 * Exercises the process-wide message bus, where listeners registered per integer topic receive
 * published payloads on the main looper thread and only for their own topic. getInstance returns
 * one shared bus, so each test uses its own topic numbers and removes its listeners afterwards to
 * keep registrations from reaching other tests.
 */
package com.bellalio.videoeditor.videomaker.videoshow.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    /** Waits for the publishing thread to hand its message to the main looper, then runs the looper. */
    private static void deliver(List<?> received, int expected) throws InterruptedException {
        // Gives up after 100 rounds of 20 ms, about two seconds. A test that expects no delivery
        // therefore waits out the full time and then checks the list.
        for (int i = 0; i < 100 && received.size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void publishedMessageReachesTheTopicsListenerOnTheMainThread() throws Exception {
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        MessageListener listener = message -> {
            received.add(message.getPayload());
            threads.add(Thread.currentThread());
            assertEquals(41, message.getTopic());
        };
        MessageBus bus = MessageBus.getInstance();
        bus.addListener(41, listener);
        bus.publish(41, "clip");
        deliver(received, 1);
        bus.removeListener(41, listener);

        assertEquals(1, received.size());
        assertEquals("clip", received.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void listenerOfAnotherTopicAndNonPositiveTopicsGetNothing() throws Exception {
        final List<Object> other = new ArrayList<>();
        MessageListener listener = message -> other.add(message.getPayload());
        MessageBus bus = MessageBus.getInstance();
        // Topic 0 is refused, and addListener returns false for it.
        assertFalse(bus.addListener(0, listener));
        bus.addListener(43, listener);
        // Topic 42 gets its own listener so the publish on 42 has a receiver. The listener on 43
        // must still get nothing, and the publish on -1 must reach no one.
        bus.addListener(42, message -> { });
        bus.publish(42, "x");
        bus.publish(-1, "y");
        deliver(other, 1);
        bus.removeListener(43, listener);

        assertEquals(0, other.size());
    }

    @Test
    public void listenerThatRemovesItselfOnItsMessageGetsItOnce() throws Exception {
        final List<Object> received = new ArrayList<>();
        final MessageBus bus = MessageBus.getInstance();
        bus.addListener(44, new MessageListener() {
            @Override
            public void onMessage(PublishedMessage message) {
                received.add(message.getPayload());
                // The listener removes itself while its own message is being dispatched. The
                // single received entry shows the bus delivers once and copes with the change
                // during dispatch.
                bus.removeListener(44, this);
            }
        });
        bus.publish(44, "once");
        deliver(received, 1);

        assertEquals(Arrays.asList("once"), received);
    }
}
