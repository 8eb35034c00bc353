/*
 * Wraps a support AlertDialog whose body is a layout chosen by each subclass, and gives chained
 * setters for the icon, title, message and colour area shared by those layouts. The constructor
 * inflates the layout, builds the dialog and caches the common views; subclass constructors then
 * look up their own views from the same inflated layout. show and dismiss both act on the one
 * wrapped Dialog, and button clicks reach dismiss through DismissClickListener.
 */
package com.ralvivan.media.militaryflashlight.llc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.R;

/**
 * T is the concrete subclass, used as the return type of the chained setters.
 */
public abstract class BaseDialog<T extends BaseDialog> {

    private Dialog dialog;
    private View contentView;
    private TextView title;
    private TextView message;
    private TextView topTitle;
    private ImageView icon;


    public BaseDialog(Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        setupDialog(builder);
    }

    /**
     * Runs from the base constructor, before any subclass field initializer or constructor body,
     * so getLayoutId overrides must return a value that needs no subclass state.
     */
    private void setupDialog(android.support.v7.app.AlertDialog.Builder builder) {
        // The view is inflated from the builder's context, so getContext and getString later use
        // that same context.
        contentView = LayoutInflater.from(builder.getContext()).inflate(getLayoutId(), null);
        dialog = builder.setView(contentView).create();

        // Each of these ids must exist in every subclass layout; findViewById gives null for a
        // missing id, and the matching setter would then throw.
        icon = findView(R.id.ld_icon);
        title = findView(R.id.ld_title);
        message = findView(R.id.ld_message);
        topTitle = findView(R.id.ld_top_title);
    }

    protected abstract int getLayoutId();

    public T setMessageRes(int messageResId) {
        return setMessage(getString(messageResId));
    }

    public T setMessage(CharSequence messageText) {
        message.setVisibility(View.VISIBLE);
        message.setText(messageText);
        return null;
    }

    public T setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return null;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public T setTitleRes(int titleResId) {
        return setTitle(getString(titleResId));
    }

    public T setTitle(CharSequence titleText) {
        title.setVisibility(View.VISIBLE);
        title.setText(titleText);
        return null;
    }

    public T setIcon(int iconResId) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(iconResId);
        return null;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The context comes from the inflated view, which is the builder's context passed in at
     * construction.
     */
    protected Context getContext() {
        return contentView.getContext();
    }

    public T setAreaColor(int color) {
        // Looked up on each call rather than cached, so the colour area needs to be present only
        // in layouts where this setter is used.
        View areaView = findView(R.id.ld_color_area);
        areaView.setBackgroundColor(color);
        return null;
    }

    public T setAreaColorRes(int colorId) {
        return setAreaColor(getColor(colorId));
    }

    protected String getString(int resId) {
        return contentView.getContext().getString(resId);
    }

    protected int getColor(int colorId) {
        return android.support.v4.content.ContextCompat.getColor(getContext(), colorId);
    }

    /**
     * The cast is unchecked, so a mismatched target type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    protected <ViewClass extends View> ViewClass findView(int viewId) {
        return (ViewClass) contentView.findViewById(viewId);
    }

    /**
     * Runs the wrapped listener first and then, if asked, closes the dialog, so the listener still
     * sees it showing; a null listener gives a click that only dismisses.
     */
    protected class DismissClickListener implements View.OnClickListener {

        private View.OnClickListener listener;
        private boolean dismissOnClick;

        protected DismissClickListener(View.OnClickListener listener, boolean dismissOnClick) {
            this.listener = listener;
            this.dismissOnClick = dismissOnClick;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (listener instanceof DialogListeners.DialogClickAdapter) {
                    // an adapter ignores view clicks
                }
                listener.onClick(v);
            }
            if (dismissOnClick) {
                dismiss();
            }
        }

    }

}
