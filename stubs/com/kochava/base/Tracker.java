// Stand-in for the Kochava Tracker: accepts the events, sends nothing.
package com.kochava.base;

/**
 * Keeps no event data: each setter ignores its argument.
 */
public final class Tracker {
    private Tracker() {
    }

    public static void sendEvent(Event event) {
    }

    public static class Event {
        public Event(int eventType) {
        }

        public Event setPrice(double price) {
            return this;
        }

        public Event setName(String name) {
            return this;
        }

        public Event setCurrency(String currency) {
            return this;
        }

        public Event setGooglePlayReceipt(String data, String signature) {
            return this;
        }
    }
}
