/*
 * Shows a modal consent dialog with a title, body text, the app icon and two buttons, and reports
 * the user's choice to a Dialoglistener. The layout and view ids are looked up by name through
 * SdkResoureUtil at runtime. The host's resources must therefore define dialog_consent and the ids
 * tvIcon, btnDeny, btnConsent, tvContent and tvTitle. Views are bound in onCreate, so the
 * constructor's strings appear only when the dialog is first shown.
 */
package com.example.indofunsdk.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.callback.Dialoglistener;

import java.util.Objects;

/**
 * Consent Dialog
 * Custom dialog for user consent (Agree/Reject)
 */
public class SdkDialogConsentUtils extends Dialog {
    /**
     * Used for inflation, resource lookups and the app icon. A Dialog needs an activity context to
     * be shown.
     */
    private Context context;
    private TextView titleText;
    private TextView contentText;
    private Button cancel;
    private Button confirm;
    private Dialoglistener backlistener;
    private String tipsString;
    private String titleString;

    /**
     * Constructor
     */
    public SdkDialogConsentUtils(Context context, String titlestr, String contentstr, Dialoglistener listener) {
        super(context);
        this.context = context;
        this.titleString = titlestr;
        this.tipsString = contentstr;
        this.backlistener = listener;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // 白色圆角背景
        ShapeDrawable bgShape = new ShapeDrawable(new RoundRectShape(
                new float[]{16, 16, 16, 16, 16, 16, 16, 16}, null, null));
        // The eight radii given to the shape above are x/y pairs for the four corners, which
        // rounds each corner by 16 px.
        bgShape.getPaint().setColor(Color.WHITE);
        // 设置为圆角dialog
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(bgShape);
        // requestFeature has to run before setContentView, otherwise the window throws, so it
        // comes before the inflation below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so the root's layout params are dropped and
        // setContentView applies the window's defaults.
        @SuppressLint("InflateParams")
        View view = factory.inflate(SdkResoureUtil.getComponentsLayoutId(context, "dialog_consent"), null);
        setContentView(view);

        // 阻止触摸dialog外面消失
        this.setCanceledOnTouchOutside(false);

        // Runs after setContentView because findViewById only searches content that has already
        // been set.
        initview();

    }

    /**
     * 初始化组件
     */
    private void initview() {
        // The drawable from SdkTools is applied first. A non-zero icon resource id then replaces
        // it, so the resource id wins when both are available.
        Drawable appIcon = SdkTools.getAppIcon(context);
        ImageView iconView;
        iconView = findViewById(SdkResoureUtil.getId(context, "tvIcon"));
        if (appIcon != null) {
            iconView.setImageDrawable(appIcon);
        }
        int iconId = SdkTools.getAppIconResId(context);
        if (iconId != 0) {
            iconView.setImageResource(iconId);
        }

        cancel = findViewById(SdkResoureUtil.getId(context, "btnDeny"));
        confirm = findViewById(SdkResoureUtil.getId(context, "btnConsent"));

        GradientDrawable drawable = new GradientDrawable();
        // 设置对象类型，也可以用GradientDrawable.OVAL代表一个椭圆
        drawable.setShape(GradientDrawable.RECTANGLE);
        // 设置圆角半径
        drawable.setCornerRadius(70);
        // 设置颜色
        drawable.setColor(Color.parseColor("#2196F3"));
        // 将背景应用到按钮上
        cancel.setBackground(drawable);
        confirm.setBackground(drawable);

        contentText = findViewById(SdkResoureUtil.getId(context, "tvContent"));
        contentText.setText(tipsString);

        titleText = findViewById(SdkResoureUtil.getId(context, "tvTitle"));
        titleText.setText(titleString);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before calling the listener, and the listener
                // must be non-null. Touching outside the dialog is disabled, so closing it that
                // way never bypasses both callbacks.
                dismiss();
                backlistener.cancelBtnClick();

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                backlistener.sureBtnClick();
            }
        });

    }

}
