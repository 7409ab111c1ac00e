/*
 * Puts the call action in Conversation behind the CALL_PHONE runtime permission. requestCall runs
 * the menu action at once if the permission is already held. Otherwise it stores a
 * PendingPermissionRequest in a static field and asks the system, either directly or after a
 * confirm dialog, always with request code 0. The activity must forward its permission result to
 * onRequestPermissionsResult. That method then grants the stored request or shows a warning or
 * notice, and clears the field.
 */
package com.fw.gps.rfhz.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permission.ConfirmCallback;
import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CallPhonePermissions {
    /**
     * The only permission this helper checks and requests.
     */
    private static final String[] permissions = new String[]{"android.permission.CALL_PHONE"};
    /**
     * Shared by all callers, so only one request can wait at a time; a second requestCall replaces
     * the first before its result arrives.
     */
    private static PendingPermissionRequest pendingRequest;

    static void onRequestPermissionsResult(Conversation activity, int requestCode, int[] grantResults) {
        // 0 is the code both requestPermissions calls use, so any other code belongs to a
        // different request.
        if (requestCode != 0) {
            return;
        }
        // Below target SDK 23 the grant array is not relied on; the real permission state is
        // checked instead, and this path returns without clearing pendingRequest.
        if (activity.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.showNotice();
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            GrantableRequest pendingRequestListener = pendingRequest;
            if (pendingRequestListener != null) {
                pendingRequestListener.grant();
            }
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            activity.showWarning();
        } else {
            activity.showNotice();
        }
        pendingRequest = null;
    }

    static void requestCall(Conversation activity, int menuItemId) {
        String[] strArr = permissions;
        if (PermissionUtils.hasSelfPermissions(activity, strArr)) {
            activity.onMenuItemSelected(menuItemId);
            return;
        }
        // Stored before either branch so that the confirm dialog and the later result callback
        // both reach the same request.
        pendingRequest = new PendingPermissionRequest(activity, menuItemId);
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, strArr)) {
            activity.showConfirmDialog(pendingRequest);
        } else {
            ActivityCompat.requestPermissions(activity, strArr, 0);
        }
    }

    /**
     * Holds the activity only weakly, so the static pendingRequest does not keep a destroyed
     * activity alive; every callback does nothing once it has been collected.
     */
    private static final class PendingPermissionRequest implements GrantableRequest, ConfirmCallback {
        private final WeakReference<Conversation> activityRef;
        /**
         * Despite its name, this holds the menu item id that grant passes back to
         * onMenuItemSelected.
         */
        private final int requestCode;

        @Override
        public void cancel() {
            Conversation activityRefCurrent = activityRef.get();
            if (activityRefCurrent == null) {
                return;
            }
            activityRefCurrent.showNotice();
        }

        @Override
        public void grant() {
            Conversation activityRefCurrent = activityRef.get();
            if (activityRefCurrent == null) {
                return;
            }
            activityRefCurrent.onMenuItemSelected(requestCode);
        }

        @Override
        public void confirm() {
            proceed();
        }

        @Override
        public void proceed() {
            Conversation activityRefCurrent = activityRef.get();
            if (activityRefCurrent == null) {
                return;
            }
            ActivityCompat.requestPermissions(activityRefCurrent, CallPhonePermissions.permissions, 0);
        }

        private PendingPermissionRequest(Conversation activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }
    }
}
