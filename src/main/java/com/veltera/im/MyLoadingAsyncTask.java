/*
 * Base for background tasks that show a loading dialog while they run: onPreExecute creates and
 * shows it, onProgressUpdate can change its text, and onPostExecute or onCancelled dismiss it and
 * drop the reference. Pressing back on the dialog cancels the task, which routes completion to
 * onCancelled instead of onPostExecute. Subclasses that override these callbacks must call super
 * to keep the dialog in step.
 */
package com.veltera.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatDialog;

import com.veltera.im.manager.DialogManager;

/**
 * AsyncTask with a loading dialog: shown in onPreExecute (on by default, when the context is an
 * Activity), hidden in onPostExecute and onCancelled. A String progress value becomes the dialog
 * text. Cancelling the dialog with back cancels the task.
 */
public abstract class MyLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Used only to build the dialog; a non-Activity context means no dialog is shown.
     */
    private final Context context;
    /**
     * Null selects DialogManager's one-argument loading dialog.
     */
    private String message;
    private boolean showLoadingDialog = true;
    private AppCompatDialog loadingDialog;

    public MyLoadingAsyncTask(Context context) {
        this.context = context;
    }

    /**
     * @param message the dialog text
     */
    public MyLoadingAsyncTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * @param progress whether the loading dialog is shown
     */
    public MyLoadingAsyncTask(Context context, boolean progress) {
        this.context = context;
        this.showLoadingDialog = progress;
    }

    public void setShowLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A finishing activity can't show a window, so the dialog is skipped there.
        if (showLoadingDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                loadingDialog = message == null ? DialogManager.createLoadingDialog(context)
                        : DialogManager.createLoadingDialog(context, message);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // true also interrupts the thread running doInBackground.
                        cancel(true);
                    }
                });
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        // Only the first progress value is used, and only when it is a String.
        if (loadingDialog != null && values != null && values.length > 0 && values[0] instanceof String) {
            DialogManager.setLoadingText(loadingDialog, (String) values[0]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        hideLoadingDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        hideLoadingDialog();
    }

    private void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failed dismiss, so later progress updates do nothing.
        loadingDialog = null;
    }
}
