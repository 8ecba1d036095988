package com.zalveren.miaopai.common.model.event;

/**
 * Asks the profile screen to open an editor: "edit_action_nick" or "edit_action_sign".
 */
public class EventEditAction {
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
