/*
 * A loading screen that loads remote settings into Global on a background thread when the device
 * is connected, then moves to MainMenuActivity and finishes itself. It goes on to the menu even
 * when the device is offline or the load fails, leaving Global.settings as it was.
 */
package com.zenriria.tigerphotodp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import common.ConnectionHelper;

public class StartProcessOnDataActivity extends AppCompatActivity {
    ConnectionHelper adHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            adHelper = new ConnectionHelper(this);

            setContentView(R.layout.activity_data_proccessing);

            new LoadDataTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Settings are only fetched when connected and the data store exists, and they are
                // applied only when the result is not null.
                if (adHelper.isConnected()) {
                    if (Global.dataStore != null)
                        Global.settings = Global.dataStore.loadSettings();
                    if (Global.settings != null)
                        Global.getInstance().applySettings(Global.settings);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // onPostExecute runs on the main thread, where starting the next activity belongs.
                goToMainMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void goToMainMenu() {
        // Set here, before the following screens run; ShareDPActivity reads it to choose the
        // Facebook banner height.
        Global.isTablet = getResources().getBoolean(R.bool.isTablet);

        startActivity(new Intent(StartProcessOnDataActivity.this, MainMenuActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing means that going back from the main menu does not return to this loading
        // screen.
        finish();
    }
}
