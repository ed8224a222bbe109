/*
 * Shows at most one non-cancelable loading dialog, with an optional message, and closes it on its
 * own after 15 seconds. All state is static. hideLoadingDialog both dismisses the dialog and
 * removes the pending timeout, so a manual hide and the timer never act on a dialog created later.
 */
package com.example.indofunsdk.config;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.indofunsdk.R;

public class SdkLoadingDialog extends Dialog {
    private static SdkLoadingDialog instance;
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable timeoutRunnable;

    private SdkLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void show(Context context, String msg) {
        // Any dialog already showing, and its timeout, is cleared first, so each call restarts the
        // 15-second window.
        hideLoadingDialog();
        // R.layout.dialog_loading 需是你的布局文件名 dialog_loading.xml
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tipText = view.findViewById(R.id.tipTextView);
        // A null or empty message hides the text view, leaving only the layout's other content.
        if (msg != null && msg.length() > 0) {
            tipText.setText(msg);
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
        instance = new SdkLoadingDialog(context, R.style.MyDialogStyle);
        // Back and outside taps do not close it; only hideLoadingDialog or the timeout does.
        instance.setCancelable(false);
        instance.setContentView(view);
        instance.show();
        // 超时自动关闭（15秒）
        timeoutRunnable = () -> hideLoadingDialog();
        handler.postDelayed(timeoutRunnable, 15000);
    }

    public static void hideLoadingDialog() {
        // The method can be called when nothing is showing: a null or already-hidden instance
        // skips dismiss, but the fields are still cleared.
        if (instance != null && instance.isShowing() && instance.getContext() != null) {
            instance.dismiss();
        }
        instance = null;
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }
}
