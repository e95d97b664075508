/*
 * Login dialog with email, password and a remember checkbox, inflated from a layout with a dialog
 * theme. When a login is stored, it fills both fields and ticks the box. Pressing Done in the
 * password field clicks the positive button, so the caller wires a single listener through
 * setPositiveButton. The getters return trimmed text for the caller to check.
 */
package ru.oblelix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.oblelix.android.R;
import ru.oblelix.android.activity.SPActivity;

public class AuthDialog extends Dialog {
    private EditText et_email, et_pwd;
    private CheckBox check_remember;

    private TextView _positive;

    public AuthDialog(Activity context) {
        super(context, R.style.MsgDialogTheme);
        View view = View.inflate(context, R.layout.dialog_auth, null);
        et_email = (EditText) view.findViewById(R.id.ed_email);
        et_pwd = (EditText) view.findViewById(R.id.ed_pwd);
        check_remember = (CheckBox) view.findViewById(R.id.check_remember);

        _positive = (TextView) view.findViewById(R.id.btn_positive);

        // Only the login is checked for null; the password is loaded along with it.
        if(SPActivity.getSharedSystem().getLogin() != null) {
            et_email.setText(SPActivity.getSharedSystem().getLogin());
            et_pwd.setText(SPActivity.getSharedSystem().getPwd());
            check_remember.setChecked(true);
        }

        et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only acts while the password field is enabled. Returning false leaves the action
                // unconsumed, so the default editor handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE && et_pwd.isEnabled()) {
                    // Runs whatever listener setPositiveButton installed; nothing happens if none
                    // was set.
                    _positive.performClick();
                }
                return false;
            }
        });

        setContentView(view);
    }

    public String getEmail() {
        // Trimmed, so input made only of spaces comes back empty.
        return et_email.getText().toString().trim();
    }

    public String getPwd() {
        return et_pwd.getText().toString().trim();
    }

    public boolean isRemember() {
        return check_remember.isChecked();
    }

    /**
     * Only the positive button exists; any other id throws IllegalArgumentException.
     */
    private void setButton(int whichButton, android.view.View.OnClickListener onClickListener) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                _positive.setOnClickListener(onClickListener);
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setPositiveButton(android.view.View.OnClickListener onClickListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, onClickListener);
    }
}
