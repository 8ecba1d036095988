/*
 * Holds a screen title as either a string resource id or literal text. getTitle() uses the
 * resource whenever titleId is not -1 and otherwise returns mTitle, which may be null.
 */
package com.zalveren.miaopai.base;

import android.content.Context;

public class Title {
    private String mTitle;
    /**
     * -1 means no resource has been set.
     */
    private int titleId = -1;

    public Title() {
    }

    public Title(int titleId) {
        this.titleId = titleId;
    }

    public Title(String title) {
        mTitle = title;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getTitle(Context context) {
        return titleId != -1 ? context.getResources().getString(titleId) : mTitle;
    }
}
