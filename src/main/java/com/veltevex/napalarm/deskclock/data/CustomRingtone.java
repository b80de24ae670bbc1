/*
 * An immutable value holding a ringtone's URI, its title and a permission flag, all fixed in the
 * constructor and only read afterwards.
 */
package com.veltevex.napalarm.deskclock.data;

import android.net.Uri;

/**
 * A ringtone the user added: its URI, title and whether the app may still read it.
 */
public final class CustomRingtone {
    private final Uri uri;
    private final String title;
    private final boolean hasPermissions;

    public CustomRingtone(Uri uri, String title, boolean hasPermissions) {
        this.uri = uri;
        this.title = title;
        this.hasPermissions = hasPermissions;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasPermissions() {
        return hasPermissions;
    }
}
