/*
 * A dialog on the progress layout that is made non-cancelable as soon as it is built, so it stays
 * open until code calls dismiss.
 */
package com.ralvivan.media.militaryflashlight.llc.dialog;

import android.content.Context;

import com.ralvivan.media.militaryflashlight.llc.R;

public class ProgressDialog extends BaseDialog<ProgressDialog> {

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }

}
