package com.zalveren.miaopai.common.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.manager.UpdateManager;

/**
 * Offers the new release (args force_update, update_url, update_info). Confirm starts the
 * download. A non-forced update can be put off, and launch routing then goes on; a forced one
 * cannot be dismissed.
 */
public class UpdateDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean force = args.getInt("force_update") != 0;
        final String url = args.getString("update_url");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(args.getString("update_info"))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateManager.getManager().startDownload(getActivity(), url);
                        // A non-forced update downloads in the background while the app goes on.
                        if (!force) {
                            UpdateManager.getManager().checkIfEnter();
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdateManager.getManager().checkIfEnter();
                }
            });
        }
        setCancelable(!force);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Back on a non-forced update puts it off like the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        UpdateManager.getManager().checkIfEnter();
    }
}
