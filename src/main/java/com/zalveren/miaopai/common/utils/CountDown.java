/*
 * Runs a 60-second countdown that ticks each second and reports the remaining whole seconds to
 * changeCodeBtnStatus, an empty hook here that a subclass can override.
 */
package com.zalveren.miaopai.common.utils;

import android.os.CountDownTimer;

public class CountDown {

    private CountDownTimer cdTimer;

    public void startCountDown() {
        // Cancels any running timer first, so two countdowns never run at once.
        stopCountDown();

        cdTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 59500 ms left reports 59.
                changeCodeBtnStatus(true, l / 1000);
            }

            @Override
            public void onFinish() {
                // Reports the end with zero seconds, then clears the timer reference.
                changeCodeBtnStatus(false, 0);
                stopCountDown();
            }
        };
        cdTimer.start();
    }

    public void stopCountDown() {
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
    }

    public void changeCodeBtnStatus(boolean isCountDown, long second) {

    }
}
