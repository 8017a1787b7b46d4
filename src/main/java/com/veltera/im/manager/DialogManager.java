package com.veltera.im.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.PayPwdEditText;

/**
 * 对话框: loading dialogs and the confirm/cancel message dialogs. Every show* method must be called
 * on the main thread with an Activity context.
 */
public class DialogManager {

    private static final String DEFAULT_CONFIRM = "确定";
    private static final String DEFAULT_CANCEL = "取消";
    private static final String DEFAULT_LOADING = "加载中...";

    public interface ConfirmOnClickListener {
        void onConfirm();
    }

    public interface CancelOnClickListener {
        void onCancel();
    }

    public interface ConfirmAndCancelOnClickListener {
        void onConfirm();

        void onCancel();
    }

    public interface InputDialogOnClickListener {
        void onClick(String password);
    }

    /**
     * Creates (does not show) a loading dialog: a spinner with the default text.
     */
    public static AppCompatDialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, DEFAULT_LOADING);
    }

    /**
     * Creates (does not show) a loading dialog: a spinner with msg under it. The back key cancels
     * it, a touch outside does not.
     */
    public static AppCompatDialog createLoadingDialog(Context context, String msg) {
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.ImcoreLoadingDialog);
        dialog.setContentView(R.layout.imcore_dialog_loading);
        setLoadingText(dialog, msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Changes the text of a dialog made by createLoadingDialog; a blank msg hides the text.
     */
    public static void setLoadingText(AppCompatDialog dialog, String msg) {
        TextView text = (TextView) dialog.findViewById(R.id.loading_text);
        text.setText(msg);
        text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    /**
     * OK/cancel dialog with the default labels; onConfirm runs on OK, onCancel (may be null) on
     * cancel, cancelListener (may be null) when the dialog is cancelled with back.
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener onConfirm,
                                  DialogInterface.OnClickListener onCancel, DialogInterface.OnCancelListener cancelListener) {
        showDialog(context, message, DEFAULT_CONFIRM, onConfirm, DEFAULT_CANCEL, onCancel, cancelListener);
    }

    /**
     * Two-button dialog with its own labels. A null listener only closes the dialog.
     */
    public static void showDialog(Context context, String message, String confirmText, DialogInterface.OnClickListener onConfirm,
                                  String cancelText, DialogInterface.OnClickListener onCancel,
                                  DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(confirmText, onConfirm)
                .setNegativeButton(cancelText, onCancel)
                .setOnCancelListener(cancelListener)
                .show();
    }

    public static void showConfirmDialog(Context context, int messageResId, ConfirmOnClickListener listener) {
        showConfirmDialog(context, context.getString(messageResId), DEFAULT_CONFIRM, DEFAULT_CANCEL, listener);
    }

    public static void showConfirmDialog(Context context, int messageResId, String confirmText, String cancelText,
                                         ConfirmOnClickListener listener) {
        showConfirmDialog(context, context.getString(messageResId), confirmText, cancelText, listener);
    }

    /**
     * Message dialog; OK calls listener.onConfirm(). A blank cancelText means no cancel button.
     */
    public static void showConfirmDialog(Context context, String message, String confirmText, String cancelText,
                                         final ConfirmOnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? DEFAULT_CONFIRM : confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                            }
                        });
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, null);
        }
        builder.show();
    }

    /**
     * Confirm dialog whose second button has its own callback. A null confirmText takes the default
     * label; cancelListener may be null.
     */
    public static void showNewConfirmDialog(Context context, String message, String confirmText, String cancelText,
                                            final ConfirmOnClickListener confirmListener,
                                            final CancelOnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? DEFAULT_CONFIRM : confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (confirmListener != null) {
                                    confirmListener.onConfirm();
                                }
                            }
                        })
                .setNegativeButton(TextUtils.isEmpty(cancelText) ? DEFAULT_CANCEL : cancelText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (cancelListener != null) {
                                    cancelListener.onCancel();
                                }
                            }
                        })
                .show();
    }

    /**
     * Confirm/cancel dialog; a blank cancelText takes the default label.
     */
    public static void showConfirmAndCancelDialog(Context context, String message, String confirmText, String cancelText,
                                                  final ConfirmAndCancelOnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? DEFAULT_CONFIRM : confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirm();
                            }
                        })
                .setNegativeButton(TextUtils.isEmpty(cancelText) ? DEFAULT_CANCEL : cancelText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                .show();
    }

    /**
     * 输入支付密码: shows the avatar and the amount over a 6-digit pay-password box; once all
     * digits are typed the dialog closes and listener.onClick gets them.
     */
    public static void showInputDialog(Context context, String avatarUrl, String money,
                                       final InputDialogOnClickListener listener) {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.view_input_pay_dialog);
        GlideLoader.LoderAvatar(context, avatarUrl, (ImageView) dialog.findViewById(R.id.pay_avatar));
        ((TextView) dialog.findViewById(R.id.pay_money)).setText("¥" + money);
        PayPwdEditText password = (PayPwdEditText) dialog.findViewById(R.id.pay_password);
        password.initStyle(R.drawable.bg_edittext_invite, 6, 1, R.color.white_half, R.color.title_color, 24);
        password.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String pwdText) {
                dialog.dismiss();
                listener.onClick(pwdText);
            }
        });
        dialog.findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
