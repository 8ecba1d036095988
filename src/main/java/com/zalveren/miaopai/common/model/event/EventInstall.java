package com.zalveren.miaopai.common.model.event;

/**
 * Posted when a package was installed or replaced.
 */
public class EventInstall {
}
