/*
 * Shows the edit-mode tutorial as one padded text view under the tutorial title, built in code
 * without a layout file.
 */
package ru.pelraro.fragments.tutorial;

import android.os.Bundle;
import android.widget.TextView;

import com.my.mail.R;

import org.holoeverywhere.app.Activity;

public class EditModeTutorial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dlg_tutorial_title);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels, truncating: at density 1.5 this is 24 px, and at 2.0 it is 32
        // px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.dlg_tutorial_text);
        setContentView(text);
    }
}
