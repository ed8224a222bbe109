/*
 * Drives AndroidKeyboard inside the launched app and checks what reaches Unity. Keys sent to its
 * text field become OnCustomInputAction messages for the AndroidPlugin object, and the Done action
 * becomes an IsDone message. Text set from Unity is shown but not sent back. Close hides the
 * field's parent and stops forwarding, and Open shows it again without doubling delivery when it
 * is called twice. Every keyboard call is followed by settle, so posted work has run before the
 * asserts.
 */
package com.belvaren.keyboard;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvaren.pnc.AppTestCase;

import org.junit.Test;

import java.util.List;

public class AndroidKeyboardTest extends AppTestCase {

    /**
     * A press is a down event followed by an up event; the asserts expect one message per press,
     * not one per event.
     */
    private static void press(EditText field, int keyCode) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void typedTextDeletionAndDoneReachUnityUntilClosed() {
        launch();
        AndroidKeyboard keyboard = new AndroidKeyboard();
        keyboard.Open("");
        settle();
        EditText field = keyboard.textArea;

        press(field, KeyEvent.KEYCODE_A);
        press(field, KeyEvent.KEYCODE_DEL);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Deletion arrives as the backspace character, and Done sends an empty string to IsDone.
        assertEquals(List.of("a", "\b"), unityMessages("AndroidPlugin", "OnCustomInputAction"));
        assertEquals(List.of(""), unityMessages("AndroidPlugin", "IsDone"));

        // Text set from Unity is shown, not echoed back.
        keyboard.SetText("Hero");
        settle();
        assertEquals("Hero", field.getText().toString());
        // Still only the a and the backspace.
        assertEquals(2, unityMessages("AndroidPlugin", "OnCustomInputAction").size());

        keyboard.Close();
        settle();
        assertEquals(View.GONE, ((View) field.getParent()).getVisibility());
        press(field, KeyEvent.KEYCODE_B);
        assertEquals(2, unityMessages("AndroidPlugin", "OnCustomInputAction").size());

        keyboard.Open("");
        settle();
        assertEquals(View.VISIBLE, ((View) field.getParent()).getVisibility());
        press(field, KeyEvent.KEYCODE_C);
        // Index 2 is the third message: b was typed while closed and never recorded, so c follows
        // a and the backspace.
        assertEquals("c", unityMessages("AndroidPlugin", "OnCustomInputAction").get(2));

        // Opened again while open: each key still reaches Unity once.
        keyboard.Open("");
        settle();
        press(field, KeyEvent.KEYCODE_D);
        assertEquals(List.of("a", "\b", "c", "d"), unityMessages("AndroidPlugin", "OnCustomInputAction"));
    }
}
