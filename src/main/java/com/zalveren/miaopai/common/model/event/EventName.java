/*
 * Event payload holding a name, which LoginSession posts with the user's new name.
 */
package com.zalveren.miaopai.common.model.event;

public class EventName {

	private String name;

	public EventName() {
	}

	public EventName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
