/*
 * Builds and shows an alert at once with the given icon, title and message; the "OK" button has no
 * listener, so pressing it only closes the dialog.
 */
package com.zenbetra.utils.notification;

import android.app.AlertDialog;
import android.content.Context;

public class AlertMessage {

	public static void showMessage(Context ctx, int iconId, String title, String message) {
		new AlertDialog.Builder(ctx)
				.setIcon(iconId)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
