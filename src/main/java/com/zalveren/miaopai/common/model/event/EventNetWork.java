package com.zalveren.miaopai.common.model.event;

/**
 * Posted on each connectivity broadcast; connected tells whether a network is available.
 */
public class EventNetWork {
    private boolean connected;

    public EventNetWork(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
