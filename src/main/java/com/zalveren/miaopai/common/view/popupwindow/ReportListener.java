/*
 * Callback run when the user confirms a report in ReportDialogFragment.
 */
package com.zalveren.miaopai.common.view.popupwindow;

public interface ReportListener {
    void report();
}
