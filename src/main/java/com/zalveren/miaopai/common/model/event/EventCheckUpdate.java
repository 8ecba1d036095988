package com.zalveren.miaopai.common.model.event;

/**
 * Posted when the update check is over; force is true while a forced update is pending.
 */
public class EventCheckUpdate {
    private boolean force;

    public EventCheckUpdate(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
