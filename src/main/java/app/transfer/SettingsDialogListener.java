/*
 * Handles a dialog button for MigrationActivity, with the kind choosing the action. Kind 0 asks
 * for the permissions again through requestPermissions. Any other kind opens the system's details
 * page for this app, where its permissions can be changed.
 */
package app.transfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velvovan.lantransfer.MigrationActivity;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MigrationActivity activity;

    public SettingsDialogListener(MigrationActivity migrationActivity, int i) {
        this.kind = i;
        this.activity = migrationActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        MigrationActivity migrationActivity = this.activity;
        switch (i2) {
            case 0:
                migrationActivity.requestPermissions();
                return;
            default:
                // Opens this app's system settings page
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package: URI built from the activity's own package name points the settings
                // screen at this app. The index of the pressed button is not used.
                intent.setData(Uri.fromParts("package", migrationActivity.getPackageName(), null));
                migrationActivity.startActivity(intent);
                return;
        }
    }
}
