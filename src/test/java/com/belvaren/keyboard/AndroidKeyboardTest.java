package com.belvaren.keyboard;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvaren.pnc.AppTestCase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AndroidKeyboardTest extends AppTestCase {

    private static List<String> plugin(String method) {
        List<String> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[0].equals("AndroidPlugin") && message[1].equals(method)) {
                found.add(message[2]);
            }
        }
        return found;
    }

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
        assertEquals(List.of("a", "\b"), plugin("OnCustomInputAction"));
        assertEquals(List.of(""), plugin("IsDone"));

        // Text set from Unity is shown, not echoed back.
        keyboard.SetText("Hero");
        settle();
        assertEquals("Hero", field.getText().toString());
        assertEquals(2, plugin("OnCustomInputAction").size());

        keyboard.Close();
        settle();
        assertEquals(View.GONE, ((View) field.getParent()).getVisibility());
        press(field, KeyEvent.KEYCODE_B);
        assertEquals(2, plugin("OnCustomInputAction").size());

        keyboard.Open("");
        settle();
        assertEquals(View.VISIBLE, ((View) field.getParent()).getVisibility());
        press(field, KeyEvent.KEYCODE_C);
        assertEquals("c", plugin("OnCustomInputAction").get(2));
    }
}
