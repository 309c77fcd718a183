// Stand-in for the EZ Code Scanner plugin's camera activity: no camera or decoder here, it only
// shows the default text it was started with.
package com.c4mprod.ezcodescanner.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("default_text"));
        setContentView(text);
    }
}
