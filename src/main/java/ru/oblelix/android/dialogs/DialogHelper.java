/*
 * Shows the app's update and login dialogs on an SPActivity, doing nothing when the activity is
 * finishing. The update dialog either offers an update or forces one: when forced it cannot be
 * cancelled, and its negative button finishes the activity. On submit, the login dialog saves or
 * clears the remembered credentials, then passes a non-empty email and password to the main
 * fragment's auth.
 */
package ru.oblelix.android.dialogs;

import android.app.Dialog;
import android.view.View;

import ru.oblelix.android.R;
import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.utils.Utils;

public class DialogHelper {


    public static void showUpdateDialog(final SPActivity context, final boolean isUpdate) {

        if (!context.isFinishing()) {

            final UpdateDialog d = new UpdateDialog(context, isUpdate);
            // A forced update cannot be dismissed with back or an outside touch.
            d.setCancelable(!isUpdate);
            d.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link string resource, then dismisses the dialog in both modes.
                    Utils.openUrl(context.getString(R.string.link));
                    d.dismiss();
                }
            });

            d.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUpdate)
                        d.dismiss();
                    else
                        context.finish();
                }
            });

            d.show();
        }
    }

    /** Globals **/
    public final static int MSG_YES = 1;
    public final static int MSG_NO = 2;

    public static Dialog showAuthDialog(final SPActivity context) {
        Dialog dialog = null;
        if(!context.isFinishing()) {
            final AuthDialog authDialog = new AuthDialog(context);
            authDialog.setCancelable(true);
            authDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = authDialog.getEmail();
                    String pwd = authDialog.getPwd();

                    // Saved before the empty check, so unticking remember clears stored
                    // credentials even when a field is empty.
                    SPActivity.getSharedSystem().setLoginAndPwd(authDialog.isRemember() ? email : null, authDialog.isRemember() ? pwd : null, context);

                    // Empty input does nothing, and the listener never dismisses the dialog.
                    // Otherwise the current activity is cast to MainActivity before auth is
                    // called.
                    if(email.length() == 0 || pwd.length() == 0)
                        return;

                   ((MainActivity)SPActivity.getActivity()).getMainFragment().auth(email, pwd);
                }
            });

            authDialog.show();
            dialog = authDialog;
        }

        // Null when the activity was finishing, so callers must handle null.
        return dialog;
    }

}
