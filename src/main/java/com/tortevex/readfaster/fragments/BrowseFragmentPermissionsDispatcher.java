/*
 * Runs BrowseFragment.init only once the external storage read permission is held: initWithCheck
 * runs it at once or asks for the permission, and onRequestPermissionsResult runs it when the
 * answer grants it.
 */
package com.tortevex.readfaster.fragments;

import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class BrowseFragmentPermissionsDispatcher {

    /**
     * The request code passed in initWithCheck must match the case in onRequestPermissionsResult.
     */
    private static final int REQUEST_INIT = 0;
    private static final String[] PERMISSION_INIT = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private BrowseFragmentPermissionsDispatcher() {
    }

    static void initWithCheck(BrowseFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INIT)) {
            target.init();
        } else {
            // The answer arrives later through onRequestPermissionsResult with REQUEST_INIT, so
            // init waits until then.
            target.requestPermissions(PERMISSION_INIT, REQUEST_INIT);
        }
    }

    static void onRequestPermissionsResult(BrowseFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INIT:
                // When the app targets below Android M and the permission is still not held, the
                // result is dropped and init never runs.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INIT)) {
                    // ignored
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.init();
                }
                break;
        }
    }
}
