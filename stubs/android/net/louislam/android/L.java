package net.louislam.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the dialog helpers of net.louislam.android, which no registry here serves.
 */
public class L {

	public static ProgressDialog progressDialog(Context context, String message) {
		return ProgressDialog.show(context, null, message);
	}

	public static void alert(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", listener).show();
	}
}
