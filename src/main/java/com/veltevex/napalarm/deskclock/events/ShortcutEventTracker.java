/*
 * Empty tracker annotated to target API level 25 (N_MR1).
 */
package com.veltevex.napalarm.deskclock.events;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.N_MR1)
public final class ShortcutEventTracker implements EventTracker {

}
