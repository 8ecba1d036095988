/*
 * A confirmation dialog for reporting, shown as a DialogFragment. Confirming calls the
 * ReportListener given through setReportListener, and cancelling only closes the dialog. An
 * outside touch does not dismiss it, so the user has to choose a button.
 */
package com.zalveren.miaopai.common.view.popupwindow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalveren.miaopai.R;

public class ReportDialogFragment extends DialogFragment {
    private String message;
    private String confirmText;
    private ReportListener reportListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        message = getString(R.string.report_tips);
        confirmText = getString(R.string.confirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no listener has been set, confirming simply closes the dialog.
                        if (reportListener != null) {
                            reportListener.report();
                        }
                    }
                }).setNegativeButton(R.string.me_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setReportListener(ReportListener listener) {
        this.reportListener = listener;
    }
}
