// Stand-in for com.google.android.gms.drive.Drive (play-services-drive, retired by Google and not
// served by any package registry). The app only asks for the Drive app-folder scope when it signs
// in to Play Games, so only that constant is here; Scope is the real class from play-services-base.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
