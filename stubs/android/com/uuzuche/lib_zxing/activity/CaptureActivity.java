// Stand-in for lib_zxing's CaptureActivity; not the real library: there is no camera, so the code
// is typed into a field. OK returns RESULT_OK with result_type 1 and result_string the text (2 if
// blank); back returns RESULT_CANCELED.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText code = new EditText(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String text = code.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", text.isEmpty() ? 2 : 1);
            bundle.putString("result_string", text);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(code);
        root.addView(ok);
        setContentView(root);
    }
}
