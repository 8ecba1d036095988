/*
 * Common contract: start(target, shareType) sends one share and returns a boolean.
 */
package com.zalveren.miaopai.common.share;

public interface Share {

    boolean start(int flag, int type);
}
