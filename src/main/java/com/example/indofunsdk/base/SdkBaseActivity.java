/*
 * Template for the SDK's screens: onCreate fixes the order as layout, then views, then listeners.
 * Subclasses can therefore rely on findViewById working in initViews, and on their view fields
 * being set before initListener runs.
 */
package com.example.indofunsdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK screens: sets the layout, then lets the subclass find its views and wire its
 * listeners. Views passed to setOnClick report their clicks to processClick.
 */
public abstract class SdkBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initListener();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListener();

    public abstract void processClick(View view);

    public void setOnClick(View view) {
        // Null views, such as an id missing from the layout, are skipped instead of crashing.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        processClick(view);
    }
}
