/*
 * Factory whose single method creates and returns a new holder instance.
 */
package com.zalveren.miaopai.common.third.banner;

public interface CBViewHolderCreator<Holder> {

    /**
     * 实例化Holder
     *
     * @return Holder
     */
    Holder createHolder();
}
