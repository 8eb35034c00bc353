/*
 * Adds yes, no and neutral buttons from the standard layout to the base dialog. Each set…Button
 * call makes that button visible, sets its label and wraps the listener in DismissClickListener,
 * so a click runs the listener and then closes the dialog.
 */
package com.ralvivan.media.militaryflashlight.llc.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ralvivan.media.militaryflashlight.llc.R;

public class StandardDialog extends BaseDialog<StandardDialog> {

    private Button yesButton;
    private Button noButton;
    private Button neutralButton;

    public StandardDialog(Context context) {
        super(context);
        // Safe to look up here because the base constructor has already inflated the layout; these
        // ids must exist in the standard layout.
        noButton = findView(R.id.ld_btn_no);
        neutralButton = findView(R.id.ld_btn_neutral);
        yesButton = findView(R.id.ld_btn_yes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_standard;
    }

    public StandardDialog setYesButton(int textId, final View.OnClickListener listener) {
        // Resolves the string resource through the dialog's context and delegates to the text
        // overload.
        return setYesButton(getString(textId), listener);
    }

    public StandardDialog setYesButton(String text, final View.OnClickListener listener) {
        yesButton.setVisibility(View.VISIBLE);
        yesButton.setText(text);
        // Passing a null listener gives a button that just closes the dialog.
        yesButton.setOnClickListener(new DismissClickListener(listener, true));
        return this;
    }

    public StandardDialog setNoButton(int textId, final View.OnClickListener listener) {
        return setNoButton(getString(textId), listener);
    }

    public StandardDialog setNoButton(String text, final View.OnClickListener listener) {
        noButton.setVisibility(View.VISIBLE);
        noButton.setText(text);
        noButton.setOnClickListener(new DismissClickListener(listener, true));
        return this;
    }

}
