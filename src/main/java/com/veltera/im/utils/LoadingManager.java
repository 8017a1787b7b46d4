/*
 * Keeps one shared loading-dialog holder, bound to the last context passed in. The dialog is
 * created on the first show and reused after that.
 */
package com.veltera.im.utils;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

import com.veltera.im.manager.DialogManager;

/**
 * 加载框管理: one instance per context (a new context replaces the kept one). Call on the main
 * thread.
 */
public class LoadingManager {

    private static LoadingManager instance;

    private final Context context;
    private AppCompatDialog loadingDialog;

    private LoadingManager(Context context) {
        this.context = context;
    }

    public static synchronized LoadingManager getInstance(Context context) {
        // The check compares by identity. Asking with another context drops the old holder and its
        // dialog reference, so hide must be called with the same context as show.
        if (instance == null || instance.context != context) {
            instance = new LoadingManager(context);
        }
        return instance;
    }

    public void showLoadingDialog() {
        // Exceptions from creating or showing the dialog are printed and swallowed, so a failed
        // show only leaves no dialog on screen.
        try {
            if (loadingDialog == null) {
                loadingDialog = DialogManager.createLoadingDialog(context);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
