/*
 * Dialog with a description and two text buttons. isForce picks the upgrade text with an exit
 * label, or the update text with a close label. Callers attach listeners through setPositiveButton
 * and setNegativeButton, which both route through setButton.
 */
package ru.oblelix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import ru.oblelix.android.R;

public class UpdateDialog extends Dialog {

    private TextView _positive, _negative;

    public UpdateDialog(Activity context, boolean isForce) {
        super(context, R.style.MsgDialogTheme);
        View view = View.inflate(context, R.layout.dialog_update, null);

        ((TextView)view.findViewById(R.id.txt_description)).setText(isForce ? R.string.dialog_upgrade_description : R.string.dialog_update_description);
        _positive = (TextView) view.findViewById(R.id.btn_positive);
        _negative = (TextView) view.findViewById(R.id.btn_negative);
        // Only the label changes here; what the button does depends on the listener the caller
        // sets.
        _negative.setText(isForce ? R.string.btn_exit :R.string.btn_close);
        setContentView(view);
    }

    /**
     * Maps the DialogInterface positive and negative constants onto the two views; any other
     * constant throws IllegalArgumentException.
     */
    private void setButton(int whichButton, android.view.View.OnClickListener onClickListener) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                _positive.setOnClickListener(onClickListener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                _negative.setOnClickListener(onClickListener);
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setNegativeButton(android.view.View.OnClickListener onClickListener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, onClickListener);
    }

    public void setPositiveButton(android.view.View.OnClickListener onClickListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, onClickListener);
    }

}
