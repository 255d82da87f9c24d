package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;

/** Started with CLEAR_TASK|NEW_TASK to end the task. */
public class ClearTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
