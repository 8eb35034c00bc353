/*
 * Holds an adapter that does nothing on view clicks and passes DialogInterface clicks on to a
 * wrapped listener when one is set.
 */
package com.ralvivan.media.militaryflashlight.llc.dialog;

import android.content.DialogInterface;
import android.view.View;

public class DialogListeners {

    static class DialogClickAdapter implements View.OnClickListener {

        private DialogInterface.OnClickListener listener;

        @Override
        public void onClick(View v) {
        }

        /**
         * Forwards the dialog and button id unchanged; with no listener set the click is dropped.
         */
        public void onClick(DialogInterface dialog, int btnId) {
            if (listener != null) {
                listener.onClick(dialog, btnId);
            }
        }

    }

}
