/*
 * Builds a delete-confirmation AlertDialog with fixed texts and passes its confirm, cancel and
 * dismiss events on to a single OnCallListener. showNormalDialog must run before show(), because
 * show() uses the builder that showNormalDialog creates. dismiss() in turn needs show() to have
 * set the dialog field. An AlertDialog closes itself when either button is pressed, so onDismiss
 * comes after onConfirm or onCancel.
 */
package com.norrefen.livemall.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ConfirmDialog {
    AlertDialog.Builder normalDialog = null;
    AlertDialog dialog = null;
    public OnCallListener onCallListener;

    /**
     * 常规确认框
     *
     * @param ctx
     */
    public void showNormalDialog(Context ctx, OnCallListener onCallListener) {
        // The click handlers read this field when the click happens. A later call with a new
        // listener therefore also redirects events from any dialog that is already showing.
        this.onCallListener = onCallListener;
        // 创建Builder
        normalDialog = new AlertDialog.Builder(ctx);
        // dialog标题
        normalDialog.setTitle("确实删除");
        // dialog消息
        normalDialog.setMessage("确认删除该条记录么?");
        // 确定按钮
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialog.this.onCallListener.onConfirm();
            }
        });
        // 取消按钮
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialog.this.onCallListener.onCancel();
            }
        });

        normalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConfirmDialog.this.onCallListener.onDismiss();
            }
        });
    }

    public void show() {
        // 显示
        dialog = normalDialog.show();
    }

    public void dismiss() {
        // This throws a NullPointerException if show() has never been called.
        dialog.dismiss();
    }

    public interface OnCallListener {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }
}
