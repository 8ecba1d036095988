/*
 * Callback that receives the position of a clicked item.
 */
package com.zalveren.miaopai.common.third.banner;

public interface OnItemClickListener {

    void onItemClick(int position);
}
