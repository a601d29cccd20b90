package com.velnodex.b4umobile.networkUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velnodex.b4umobile.R;

/**
 * A dialog that shows only an indeterminate progress bar.
 */
public class IndeterminateTransparentProgressDialog extends Dialog {

    /**
     * Shows a new dialog with an indeterminate progress bar.
     */
    public static IndeterminateTransparentProgressDialog show(Activity context) {
        return show(context, false);
    }

    /**
     * Shows a new dialog with an indeterminate progress bar.
     */
    public static IndeterminateTransparentProgressDialog show(Activity context, boolean cancelable) {
        return show(context, cancelable, false, null);
    }

    /**
     * Shows a new dialog with an indeterminate progress bar.
     */
    public static IndeterminateTransparentProgressDialog show(Activity context, boolean cancelable, boolean outsideTouch) {
        return show(context, cancelable, outsideTouch, null);
    }

    /**
     * Shows a new dialog with an indeterminate progress bar.
     */
    public static IndeterminateTransparentProgressDialog show(Activity context, boolean cancelable, boolean outsideTouch, DialogInterface.OnCancelListener cancelListener) {
        IndeterminateTransparentProgressDialog dialog = new IndeterminateTransparentProgressDialog(context);
        // the second flag decides whether the dialog can be cancelled, the third whether a touch outside it cancels it
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideTouch);
        dialog.setOnCancelListener(cancelListener);
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }

    /**
     * Shows a new dialog with a small indeterminate progress bar, shifted upwards.
     */
    public static IndeterminateTransparentProgressDialog showSmall(Activity context, boolean cancelable, boolean outsideTouch) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 50);
        progressBar.setLayoutParams(layoutParams);

        IndeterminateTransparentProgressDialog progressDialog = new IndeterminateTransparentProgressDialog(context);
        // the second flag decides whether the dialog can be cancelled, the third whether a touch outside it cancels it
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(null);
        WindowManager.LayoutParams wmlp = progressDialog.getWindow().getAttributes();
        progressDialog.setCanceledOnTouchOutside(outsideTouch);
        wmlp.y = -100;
        progressDialog.getWindow().setAttributes(wmlp);
        progressDialog.addContentView(progressBar,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        progressDialog.show();
        return progressDialog;
    }

    /**
     * Creates the dialog with the progress dialog theme.
     */
    private IndeterminateTransparentProgressDialog(Activity context) {
        super(context, R.style.ThemeProgressDialog);
    }

    /**
     * Creates the dialog with the given theme.
     */
    private IndeterminateTransparentProgressDialog(Activity context, int theme) {
        super(context, theme);
    }

}
