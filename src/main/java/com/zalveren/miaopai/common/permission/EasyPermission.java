package com.zalveren.miaopai.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions for an Activity or a support Fragment that implements PermissionCallback:
 * with(host).addRequestCode(code).permissions(...).rationale(text).request(); the host hands its
 * onRequestPermissionsResult to onRequestPermissionsResult below.
 */
public class EasyPermission {
    /**
     * Request code of the app settings screen opened for permissions denied for good.
     */
    public static final int SETTINGS_REQ_CODE = 16061;

    private final Object host;
    private int requestCode;
    private String[] permissions;
    private String rationale;

    private EasyPermission(Object host) {
        this.host = host;
    }

    /**
     * host is an Activity or a support Fragment.
     */
    public static EasyPermission with(Object host) {
        return new EasyPermission(host);
    }

    public EasyPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Held permissions reach onPermissionGranted at once. Otherwise the system is asked, after a
     * dialog with the rationale when the system says one should be shown; refusing that dialog
     * reports the permissions as denied.
     */
    public void request() {
        if (hasPermissions(getActivity(host), permissions)) {
            ((PermissionCallback) host).onPermissionGranted(requestCode, Arrays.asList(permissions));
            return;
        }
        boolean showRationale = false;
        for (String perm : permissions) {
            showRationale = showRationale || shouldShowRationale(host, perm);
        }
        if (showRationale && rationale != null) {
            new AlertDialog.Builder(getActivity(host))
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            execute();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PermissionCallback) host).onPermissionDenied(requestCode, Arrays.asList(permissions));
                        }
                    })
                    .show();
        } else {
            execute();
        }
    }

    private void execute() {
        if (host instanceof Fragment) {
            // Asked through the fragment, so the answer reaches the fragment.
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the system's answer to the host's callback: onPermissionDenied with the refused
     * permissions when any was refused, else onPermissionGranted with all of them.
     */
    public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (host instanceof PermissionCallback) {
            if (!denied.isEmpty()) {
                ((PermissionCallback) host).onPermissionDenied(requestCode, denied);
            } else if (!granted.isEmpty()) {
                ((PermissionCallback) host).onPermissionGranted(requestCode, granted);
            }
        }
    }

    /**
     * When a denied permission may no longer be asked for ("never ask again"), shows the
     * rationale with a button to the app settings (answer on the host's onActivityResult with
     * SETTINGS_REQ_CODE) and one that runs negativeListener. Returns whether it showed it.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Object host, String rationale,
                                                              @StringRes int positiveButton, @StringRes int negativeButton,
                                                              DialogInterface.OnClickListener negativeListener,
                                                              List<String> deniedPerms) {
        boolean neverAskAgain = false;
        for (String perm : deniedPerms) {
            neverAskAgain = neverAskAgain || !shouldShowRationale(host, perm);
        }
        if (!neverAskAgain) {
            return false;
        }
        final Activity activity = getActivity(host);
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (host instanceof Fragment) {
                            ((Fragment) host).startActivityForResult(intent, SETTINGS_REQ_CODE);
                        } else {
                            activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
                        }
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
        return true;
    }

    private static Activity getActivity(Object host) {
        return host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
    }

    private static boolean shouldShowRationale(Object host, String perm) {
        return host instanceof Fragment
                ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                : ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }
}
