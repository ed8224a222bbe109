/*
 * Bridges the Android soft keyboard to Unity through a hidden text field. Open builds, on its
 * first call, an invisible single-line EditText inside a full-screen RelativeLayout, then shows it
 * and raises the keyboard; Close hides both, and SetText replaces the field's contents. The field
 * is kept holding one space with the caret at its end. The shared textWatcher turns each edit into
 * a message to the Unity object AndroidPlugin, then resets the field. The Done key sends IsDone
 * instead. All view work is posted to the UI thread, and the watcher is detached around each
 * programmatic setText so resets do not re-enter it.
 */
package com.belvaren.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard{
    /**
     * Created on the first Open and reused afterwards; null until then, which is why SetText and
     * Close check textArea before touching the views.
     */
    EditText textArea;
    InputMethodManager imm;
    Activity context;

    RelativeLayout mainLayout;
    RelativeLayout.LayoutParams rlp;

    public AndroidKeyboard(){
        // Read once at construction; if Unity has no current activity, Open and Close return
        // without doing anything.
        context = UnityPlayer.currentActivity;
        imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
    }

    /**
     * Depth-first search that returns the first descendant that is not a ViewGroup, trying
     * children in index order. An empty ViewGroup yields null, so search moves on to the next
     * sibling. For example, content -> FrameLayout -> [empty LinearLayout, SurfaceView] returns
     * the SurfaceView.
     */
    private static View getLeafView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View leafView = getLeafView(viewGroup.getChildAt(i));
                if (leafView != null) {
                    return leafView;
                }
            }
            return null;
        }
        return view;
    }

    public void Open(final String inittext){
        if(null == context){
            return;
        }

        context.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Only the first call builds the views; later calls just make the existing layout
                // visible again.
                if(mainLayout == null){
                    mainLayout = new RelativeLayout(context);
                    textArea = new EditText(context) {

                        // Keep the caret pinned to the end of the text
                        @Override
                        public void onSelectionChanged(int start, int end) {
                            CharSequence text = getText();
                            if (text != null) {
                                // Any caret move or selection away from the end snaps back to the
                                // end. For example, tapping position 0 in " ab" (length 3) becomes
                                // (3,3). super is called only for a selection already at the end.
                                if (start != text.length() || end != text.length()) {
                                    setSelection(text.length(), text.length());
                                    return;
                                }
                            }

                            super.onSelectionChanged(start, end);
                        }
                    };
                    mainLayout.addView(textArea);
                    // Color 0 is fully transparent ARGB, so with transparent text and background
                    // and no cursor, only the keyboard is visible.
                    textArea.setBackgroundColor(0);
                    textArea.setTextColor(0);
                    textArea.setFocusableInTouchMode(true);
                    textArea.setCursorVisible(false);
                    textArea.setSingleLine();

                    textArea.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The editor action, the Done key set just above, reports completion to Unity;
                    // returning true marks the action as handled.
                    textArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            AndroidKeyboard.this.Done();
                            return true;
                        }
                    });

                    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                            ,RelativeLayout.LayoutParams.MATCH_PARENT);
                    
                    // The overlay is added to the parent of the first leaf view under the
                    // activity's content root, so it sits as a sibling of that view.
                    ViewGroup viewGroup = (ViewGroup)getLeafView(context.findViewById(android.R.id.content)).getParent();
                    viewGroup.addView(mainLayout, rlp);
                }else{
                    mainLayout.setVisibility(View.VISIBLE);
                }
                // The watcher is detached for the reset, so the reset sends nothing to Unity and
                // the watcher is attached once however often Open and SetText run.
                textArea.removeTextChangedListener(textWatcher);
                // The single-space sentinel lets the watcher tell new input (text after the space)
                // from a backspace (the space itself deleted).
                textArea.setText(" ");
                textArea.requestFocus();

                imm.showSoftInput(textArea, 0);
                // The caret goes after the space so typed characters land behind the sentinel.
                textArea.setSelection(textArea.getText().length());

                textArea.addTextChangedListener(textWatcher);
            }
        });
    }

    public void SetText(final String text){
        context.runOnUiThread(new Runnable(){
            @Override
            public void run(){

                if (textArea == null)
                    return;

                // Written with the watcher detached, so Unity is not sent its own text back. The
                // caret then goes to the end, which is where onSelectionChanged would force it
                // anyway.
                textArea.removeTextChangedListener(textWatcher);
                textArea.setText(text);
                textArea.addTextChangedListener(textWatcher);
                textArea.setSelection(text.length());
            }
        });
    }

    public void Close(){
        if(null == context){
            return;
        }

        context.runOnUiThread(new Runnable(){
            @Override
            public void run(){

                if(textArea != null){
                    // With the watcher off, nothing typed while hidden reaches Unity; Open
                    // attaches it again.
                    textArea.removeTextChangedListener(textWatcher);

                    imm.hideSoftInputFromWindow(textArea.getWindowToken(), 0);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Delivers input to the Unity GameObject AndroidPlugin by calling its OnCustomInputAction
     * method with the text.
     */
    void SendData(String text){
        UnityPlayer.UnitySendMessage("AndroidPlugin", "OnCustomInputAction" , text);
    }

    void Done(){
        UnityPlayer.UnitySendMessage("AndroidPlugin", "IsDone" , "");
    }

    /**
     * A single shared instance, so every remove and add call refers to the same listener; only
     * afterTextChanged acts.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // The field always holds a leading space; anything after it is new input, its loss means backspace
        @Override
        public void afterTextChanged(Editable editable) {
            // Example: " " plus a typed "a" gives " a" (length 2) and sends "a"; a pasted "hi"
            // gives " hi" and sends "hi". A backspace on " " leaves "" (length 0) and sends "\b".
            if (editable.length() > 0){
                SendData(editable.subSequence(1, editable.length()).toString());
            }else{
                SendData("\b");
            }
            
            // The reset to the sentinel runs with the watcher detached so it does not re-enter
            // afterTextChanged; setSelection(1) puts the caret after the space.
            textArea.removeTextChangedListener(textWatcher);
            textArea.setText(" ");
            textArea.addTextChangedListener(textWatcher);
            textArea.setSelection(1);
        }
    };
}
