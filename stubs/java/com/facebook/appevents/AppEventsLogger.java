/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger. Nothing is sent: every
 * event and purchase it is told is kept, in order, in getKeptEvents().
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final String EVENT_PURCHASED = "purchase";
    public static final String PARAMETER_CURRENCY = "currency";

    public static final class Event {
        public final String name;
        public final BigDecimal valueToSum;
        public final Bundle parameters;

        Event(String name, BigDecimal valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    private static final List<Event> kept = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * This stub ignores the context, and all loggers add to one shared list; the SDK's logger uses
     * the context to find the application.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static List<Event> getKeptEvents() {
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(new Event(eventName, null, new Bundle(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(PARAMETER_CURRENCY, currency.getCurrencyCode());
        keep(new Event(EVENT_PURCHASED, purchaseAmount, parameters));
    }

    private static void keep(Event event) {
        synchronized (kept) {
            kept.add(event);
        }
    }
}
