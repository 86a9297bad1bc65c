// Stand-in for the app base's analytics event ids.
package com.fenvolin.jalbelor.base.util;

public enum EventId {
    EVENT_2001(2001), EVENT_2101(2101), EVENT_2201(2201);

    public final int id;

    EventId(int id) {
        this.id = id;
    }
}
