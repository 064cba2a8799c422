/*
 * Shows the quit screen: yes sets RESULT_OK with extra "code" set to "11" and finishes, while no
 * only finishes, leaving the default canceled result with no data.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether to quit; yes returns "code" = "11", which closes the main menu.
 */
public class QuitAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish, since the caller receives it once this
                // activity closes.
                setResult(RESULT_OK, new Intent().putExtra("code", "11"));
                finish();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
