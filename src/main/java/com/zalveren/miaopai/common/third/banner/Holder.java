package com.zalveren.miaopai.common.third.banner;

import android.content.Context;
import android.view.View;

/**
 * createView builds the page view; UpdateUI binds data of type T for a position.
 */
public interface Holder<T> {

    /**
     * create view
     * @param context context
     * @return View
     */
    View createView(Context context);

    /**
     * update UI
     * @param context context
     * @param position position
     * @param data data
     */
    void UpdateUI(Context context, int position, T data);
}
