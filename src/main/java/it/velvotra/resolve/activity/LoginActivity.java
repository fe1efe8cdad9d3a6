/*
 * Login screen that checks the username and password are not blank, then signs in off the main
 * thread. It stores the credentials in SettingsManager and NetworkManager, then runs
 * DataManager.refreshData in the background. On success it saves the settings and opens
 * MainActivity. On failure it clears the credentials and shows an error toast. onResume fills in
 * the last stored username.
 */
package it.velvotra.resolve.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.velvotra.resolve.R;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.NetworkManager;
import it.velvotra.resolve.manager.SettingsManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {

    private EditText usernameText;

    private EditText passwordText;

    private Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        setContentView(R.layout.activity_login);
        usernameText = (EditText) findViewById(R.id.usernameText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SettingsManager sm = SettingsManager.getInstance();

        // The username is filled in only when one is stored, so an empty field is not overwritten
        // with a blank value.
        if (StringUtils.isNotBlank(sm.getUserName())) {
            usernameText.setText(sm.getUserName());
        }
    }

    /**
     * No bus events are handled on this screen; the override exists only to satisfy the base
     * class.
     */
    @Override
    public void onEventMainThread(Map<Integer, Object> event) {
    }

    /**
     * Private methods
     */

    private void onConfirm() {
        final String usernameString;
        final String passwordString;
        // Both fields are checked even when the first one fails, so every blank field is
        // highlighted in a single tap.
        Boolean isValid = true;

        usernameString = usernameText.getText().toString();
        if (StringUtils.isBlank(usernameString)) {
            isValid = false;
            usernameText.setBackgroundColor(getResources().getColor(R.color.invalid_bg));
        }

        passwordString = passwordText.getText().toString();
        if (StringUtils.isBlank(passwordString)) {
            isValid = false;
            passwordText.setBackgroundColor(getResources().getColor(R.color.invalid_bg));
        }

        if (isValid) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgress();
                    acquireWakelock();
                    // Credentials are set on the UI thread before doInBackground runs, so the
                    // refresh request already carries the basic-auth values.
                    SettingsManager sm = SettingsManager.getInstance();
                    NetworkManager nm = NetworkManager.getInstance();
                    sm.setUserName(usernameString);
                    sm.setPassword(passwordString);
                    nm.setSimpleAuth(usernameString, passwordString);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // The server's answer to refreshData is what decides whether the login
                    // succeeded.
                    return DataManager.getInstance().refreshData();
                }


                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    dismissProgress();
                    releaseWakelock();
                    if (success) {
                        // Settings are saved only after a successful refresh, so rejected
                        // credentials are never stored.
                        SettingsManager.getInstance().save();
                        goToMain();
                    } else {
                        // Both stores are cleared, so later requests do not reuse the credentials
                        // the server just rejected.
                        SettingsManager.getInstance().invalidateCredentials();
                        NetworkManager.getInstance().clearSimpleAuth();
                        Toast.makeText(LoginActivity.this, R.string.loginError, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    private void goToMain() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
        // finish() then removes the login screen from the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
