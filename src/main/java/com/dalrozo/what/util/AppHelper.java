/*
 * Static helpers for network checks, first-launch and privacy-consent flags kept in shared
 * preferences, and two dialogs. The consent flag and the preference listeners all go through one
 * default preferences instance, cached lazily by a synchronized getter. The install-tip dialog
 * cannot be cancelled, and both of its buttons dismiss it and then finish the activity one second
 * later through the main-thread handler.
 */
package com.dalrozo.what.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dual.wapp.plus.R;

public class AppHelper {

	private static SharedPreferences preferences;

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo gives null when the device has no Wi-Fi interface, and that case counts
		// as not connected.
		return networkInfo != null ? networkInfo.isConnected() : false;
	}

	public static boolean isNetworkActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means none is up; an existing network must also report available
		// to count as active.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
	}

	public static void showInstallTip(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View content = LayoutInflater.from(activity).inflate(R.layout.dialog_install_tip, null);
		TextView tip = content.findViewById(R.id.tip);
		String name = activity.getString(R.string.load_app);
		String name2 = activity.getString(R.string.load_app2);
		// The no_install_tip format string receives the two app-name strings as its format
		// arguments, in that order.
		String text = activity.getString(R.string.no_install_tip, name, name2);
		tip.setText(text);
		TextView privacy = content.findViewById(R.id.privacy);

		// The dialog is created before the listeners are set so both click handlers can capture
		// and dismiss it.
		final AlertDialog dialog = builder.create();
		dialog.setView(content);

		privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				dialog.dismiss();
                // The page opens in whatever app handles VIEW for this URI, and the activity is
                // finished one second later on the main thread rather than at once.
                Uri uri = Uri.parse("http://www.privacy-policy.example/");
                Intent intent = new Intent();
                intent.setData(uri);
                intent.setAction("android.intent.action.VIEW");
                activity.startActivity(intent);
				ThreadUtils.postDelayed(1000, new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
            }
        });

		content.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                dialog.dismiss();
				ThreadUtils.postDelayed(1000, new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
			}
		});

		// With cancelling off, the back key cannot close it, so the privacy and exit buttons are
		// the only ways out, and both finish the activity.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Returns true once per install: the first call reads the default true from "config" and
	 * writes false. apply updates the in-memory value at once, so a second call in the same
	 * process already returns false.
	 */
	public static boolean isFirstLaunch(Context context){
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		boolean isFirst = prefs.getBoolean("isfirst", true);
		Log.d("AppHelper", "isFirst: " + isFirst);
		if(isFirst){
			prefs.edit().putBoolean("isfirst", false).apply();
		}
		return isFirst;
	}

	/**
	 * "isp" reads false until setPrivacyAccepted stores a value.
	 */
	public static boolean isPrivacyAccepted(Activity activity){
		return getPreferences(activity).getBoolean("isp", false);
	}

	/**
	 * Listeners registered here sit on the same cached instance that setPrivacyAccepted writes to,
	 * so they fire when "isp" changes; unregistering needs the same listener object.
	 */
	public static void registerPrefListener(Activity activity,
											SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPreferences(activity).registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterPrefListener(Activity activity,
											  SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPreferences(activity).unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * commit writes synchronously, so the returned boolean reports whether the value reached
	 * storage.
	 */
	public static boolean setPrivacyAccepted(Activity activity, boolean accepted){
		return getPreferences(activity).edit().putBoolean("isp", accepted).commit();
	}

	/**
	 * OK reports true and Cancel reports false through the callback, and a null callback just lets
	 * the buttons close the dialog. Touches outside are ignored, but the back key can still
	 * cancel, which calls neither branch. The dialog is returned so callers can dismiss it.
	 */
	public static AlertDialog showConfirmDialog(Context context, String title,
												String msg, final ConfirmCallback callback) {
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (callback != null)
							callback.onResult(true);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (callback != null)
							callback.onResult(false);
					}
				})
				.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		return dlg;
	}

	/**
	 * The first activity passed decides the cached instance, and later calls ignore their
	 * argument; synchronized keeps concurrent first calls from each creating one.
	 */
	private synchronized static SharedPreferences getPreferences(Activity activity){
		return preferences == null
				? (preferences = PreferenceManager.getDefaultSharedPreferences(activity))
				: preferences;
	}

	/**
	 * ok is true for the OK button and false for Cancel.
	 */
	public interface ConfirmCallback{
		void onResult(boolean ok);
	}

}
