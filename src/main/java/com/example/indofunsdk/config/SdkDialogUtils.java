/*
 * Shows a two-button confirmation dialog with one message and passes the user's tap to a
 * Dialoglistener. It inflates delete_account_dialog by name through SdkResoureUtil and expects the
 * ids deleteaccount_cancel, deleteaccount_confirm and deleteaccount_text. The two buttons are
 * RelativeLayouts rather than Buttons.
 */
package com.example.indofunsdk.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.indofunsdk.callback.Dialoglistener;

/**
 * 通用对话框
 * 用于删除账号等确认操作
 */
public class SdkDialogUtils extends Dialog {
    private Context context;
    private TextView accounttext;
    private RelativeLayout cancel;
    private RelativeLayout confirm;
    private Dialoglistener deleteaccountlistener;
    private String tipsString;

    /**
     * 构造函数
     */
    public SdkDialogUtils(Context context, String tipsString, Dialoglistener deleteaccountlistener) {
        super(context);
        this.context = context;
        this.tipsString = tipsString;
        this.deleteaccountlistener = deleteaccountlistener;

    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // The window background and the no-title feature are set before setContentView, because
        // requestFeature throws once content has been added.
        getWindow().setBackgroundDrawableResource(android.R.color.background_light);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = factory.inflate(SdkResoureUtil.getComponentsLayoutId(context, "delete_account_dialog"), null);
        setContentView(view);

        initview();

    }

    /**
     * 初始化组件
     */
    private void initview() {

        // findViewById returns null when the host layout lacks one of these ids, and the calls
        // below would then throw.
        cancel = findViewById(SdkResoureUtil.getId(context, "deleteaccount_cancel"));
        confirm = findViewById(SdkResoureUtil.getId(context, "deleteaccount_confirm"));

        accounttext = findViewById(SdkResoureUtil.getId(context, "deleteaccount_text"));
        accounttext.setText(tipsString);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two clicks call the listener. Closing the dialog with the back key
                // calls neither method.
                dismiss();
                deleteaccountlistener.cancelBtnClick();

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                deleteaccountlistener.sureBtnClick();
            }
        });

    }

}
