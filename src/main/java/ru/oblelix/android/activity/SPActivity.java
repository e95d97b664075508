/*
 * Base for the app's sliding activities: onCreate calls the subclass's setAttr first, records
 * itself as the static instance, reads the device type from a string resource, fixes keyboard and
 * orientation behaviour, inflates the layout and then calls initInterface. A handler turns four
 * message codes into progress-dialog, error-toast and version updates on the thread that built the
 * activity. Pause and resume set a flag before calling the subclass's pause and updateUI hooks.
 */
package ru.oblelix.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import ru.oblelix.android.R;
import ru.oblelix.android.fragments.MainFragment;
import ru.oblelix.android.utils.Constants;
import ru.oblelix.android.utils.LogSystem;
import ru.oblelix.android.utils.ResValuesHelper;
import ru.oblelix.android.utils.SharedSystem;
import ru.oblelix.android.utils.Utils;
import ru.oblelix.android.views.sliding.SlidingFragmentActivity;

public abstract class SPActivity extends SlidingFragmentActivity {

	public static final int MSG_HANDLER_SHOW_DIALOG = 0;
	public static final int MSG_HANDLER_HIDE_DIALOG = 1;
	public static final int MSG_HANDLER_ERROR = 2;
	public static final int MSG_HANDLER_GET_MOVILE_APP_VERSION = 3;

	private static SharedSystem sharedSystem;
	private static SPActivity instance;

	private Constants.Type type;

	private boolean mPaused = false;
	private int contentLayoutId = 0;
	private String logTag = SPActivity.class.getSimpleName();

	/**
	 * A no-argument Handler binds to the constructing thread's Looper, here the main thread, so
	 * these cases run there whatever thread sends the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLER_SHOW_DIALOG: {
				showDialog();
				break;
			}
			case MSG_HANDLER_HIDE_DIALOG: {
				dismissDialog();
				break;
			}
			case MSG_HANDLER_ERROR: {
				dismissDialog();
				toast(R.string.msg_internet_error);
				break;
			}
			case MSG_HANDLER_GET_MOVILE_APP_VERSION: {
				// Requires the static instance to be a MainActivity; the version is passed on only
				// while its main fragment is visible.
				MainFragment frag = ((MainActivity) instance).getMainFragment();
				if (frag != null && frag.isVisible()) {
					frag.setMobileAppVersion(msg.arg1, msg.arg2);
				}
				break;
			}
			}
		}
	};

	/**
	 * Builds the SharedSystem lazily from the current instance, which stays null until some
	 * subclass's onCreate has run.
	 */
	public static SharedSystem getSharedSystem() {
		if (sharedSystem == null) {
			sharedSystem = new SharedSystem(instance);
		}
		return sharedSystem;
	}

	public static SPActivity getActivity() {
		return instance;
	}

	protected abstract void setAttr();

	protected abstract void updateUI();

	protected abstract void pause();

	protected abstract void initInterface();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first: it sets the layout id and log tag that setContentView and the logging
		// below use; left at 0 the layout id is not a valid layout.
		setAttr();

		// Each new activity replaces the static instance, but SharedSystem is built only once,
		// from the first activity created.
		instance = this;
		if (sharedSystem == null) {
			sharedSystem = new SharedSystem(instance);
		}

		ResValuesHelper.create(this);

		// The type resource must hold an integer string; anything else throws
		// NumberFormatException during onCreate.
		type = Utils.convertIntToType(Integer.parseInt(this.getString(R.string.type)));

		getWindow().setSoftInputMode(isTablet() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Phones are locked to portrait while tablets may rotate; onConfigurationChanged reacts
		// only on tablets.
		setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LogSystem.w(logTag, "onCreate()");

		setContentView(contentLayoutId);

		wasPortrait();

		initInterface();

	}

	public boolean isTablet() {
		return type == Constants.Type.Tablet;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isTablet()) {
			Utils.orientationChanged();
			orientationChanged();
		}
	}

	protected void orientationChanged() {

	}

	public Constants.Type getType() {
		return type;
	}

	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Exceptions are swallowed, e.g. dismissing the progress dialog when it was never shown.
	 */
	public void dismissDialog() {

		try {
			dismissDialog(Constants.DIALOG_PROGRESS);
		} catch (Exception ex) {
		}
	}

	public void showDialog() {
		try {
			showDialog(Constants.DIALOG_PROGRESS);
		} catch (Exception ex) {
		}
	}

	private ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		// Showing before setContentView lets ProgressDialog build its own content first, which the
		// custom layout then replaces.
		dialog.show();
		dialog.setContentView(R.layout.layout_progress_dialog);
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog;
		switch (id) {

		default:
			dialog = null;
			break;
		// Only the progress id yields a dialog; any other id returns null.
		case Constants.DIALOG_PROGRESS:
			dialog = getProgressDialog(this);
			break;
		}

		return dialog;
	}

	private void wasPortrait() {
	}

	public void openActivity(Class<?> activityName, int requestCode, Bundle args) {
		Intent intent = new Intent(this, activityName);
		// Only the INTENT_DATA serializable is copied; other keys in args are not forwarded.
		if (args != null)
			intent.putExtra(Constants.INTENT_DATA, args.getSerializable(Constants.INTENT_DATA));
		// NO_REQUEST starts without expecting a result; any other code waits for onActivityResult
		// with that code.
		if (requestCode == Constants.NO_REQUEST)
			startActivity(intent);
		else
			startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogSystem.w(logTag, "onPause()");
		// The flag is set before the pause hook runs and cleared in onResume before updateUI, so
		// hooks see the current state through isPaused.
		mPaused = true;
		pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogSystem.w(logTag, "onResume()");
		mPaused = false;
		updateUI();
	}

	protected void toast(final int msg) {
		final SPActivity activity = this;
		// The new Handler posts to the calling thread's Looper, so this must be called from a
		// thread that has one, such as the main thread.
		new Handler().post(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnectedOrConnecting();
		} catch (Exception ex) {
		}
		// When the connectivity lookup throws, the method reports online.
		return true;
	}

	public Handler getHandler() {
		return handler;
	}

	protected boolean isPaused() {
		return mPaused;
	}

	protected void setPaused(boolean mPaused) {
		this.mPaused = mPaused;
	}

	protected int getContentLayoutId() {
		return contentLayoutId;
	}

	protected void setContentLayoutId(int contentLayoutId) {
		this.contentLayoutId = contentLayoutId;
	}

	protected String getLogTag() {
		return logTag;
	}

	protected void setLogTag(String logTag) {
		this.logTag = logTag;
	}


}
