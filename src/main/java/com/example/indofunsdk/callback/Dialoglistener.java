/*
 * Two-method callback a dialog uses to report which of its buttons was pressed.
 */
package com.example.indofunsdk.callback;

/**
 * Receives the confirm and cancel buttons of the SDK dialogs.
 */
public interface Dialoglistener {

    public void sureBtnClick();
    public void cancelBtnClick();
}
