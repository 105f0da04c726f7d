/*
 * Relays player position messages to the editor activity: handleMessage passes arg1 to
 * showPosition, and the weak reference lets a finishing or collected activity be skipped.
 */
package com.obnebex.v360.activities.videoeditor;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class ActivityHandler extends Handler {
	private WeakReference<AbstractVideoEditorActivity> activityRef;

	public ActivityHandler(AbstractVideoEditorActivity activity) {
		activityRef = new WeakReference<AbstractVideoEditorActivity>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		AbstractVideoEditorActivity activity = activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			activity.showPosition(msg.arg1);
		}
	}
}
