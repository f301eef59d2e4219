/*
 * Dialog whose content comes from a layout resource when it is created; clicking the button it
 * looks up writes one fixed line to the Android log.
 */
package com.landicorp.test;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.braridex.R;

public class DialogTest extends AlertDialog {
    Button btn;

    public DialogTest(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abc_action_bar_title_item);
        // If this lookup finds no view, the next line throws a NullPointerException.
        btn = (Button) findViewById(R.string.abc_action_bar_up_description);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("landi_tag_", "&&&&DDDDDDDDDDDDDDD&&&&&&&&&&&&&&&&&");
            }
        });
    }
}
