/*
 * Small working replacement for the permission library's requester: sends the user to the system
 * screen where this app's permissions are granted.
 */
package com.gz.gb.gbpermisson.request;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gz.gb.gbpermisson.host.ActivityPermissionHost;

public class PermissionRequester {
    private final ActivityPermissionHost host;

    public PermissionRequester(ActivityPermissionHost host) {
        this.host = host;
    }

    public void request() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", host.getActivity().getPackageName(), null));
        host.getActivity().startActivity(intent);
    }
}
