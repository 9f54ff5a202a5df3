// Stand-in for br.com.simplepass:loading-button-android (not served by any registry): a button that
// startAnimation() shows busy (disabled, text "...").
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        setEnabled(false);
        setText("...");
    }
}
