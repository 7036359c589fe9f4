/*
 * Login screen: checks the four fields, builds a panel client from the typed server and port, and
 * sends the account check. Only an HTTP success whose user_info has auth 1 stores the server,
 * credentials and a derived user id in loginPrefs, plus one output format in allowedFormat, then
 * opens the dashboard and closes itself. Every other outcome leaves the stored settings untouched
 * and shows a message.
 */
package com.obdedex.supermiltonmoveiptvbox.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.data.remote.PanelApi;
import com.obdedex.supermiltonmoveiptvbox.model.callback.LoginCallback;
import com.yougotv.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The launcher: logs in to the panel and stores the account the other screens read. */
public class LoginActivity extends AppCompatActivity {

    private EditText etServerUrl;
    private EditText etServerPort;
    private EditText etUsername;
    private EditText etPassword;
    private TextView tvLoginMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etServerUrl = findViewById(R.id.et_server_url);
        etServerPort = findViewById(R.id.et_server_port);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        tvLoginMessage = findViewById(R.id.tv_login_message);
        Button btLogin = findViewById(R.id.bt_login);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        final String serverUrl = etServerUrl.getText().toString().trim();
        final String serverPort = etServerPort.getText().toString().trim();
        final String username = etUsername.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces stay part of it.
        final String password = etPassword.getText().toString();
        if (serverUrl.isEmpty() || serverPort.isEmpty() || username.isEmpty() || password.isEmpty()) {
            tvLoginMessage.setText(R.string.login_fill_all_fields);
            return;
        }
        Call<LoginCallback> call;
        try {
            // Retrofit throws IllegalArgumentException for a base URL it cannot parse, such as a
            // port that is not a number.
            call = PanelApi.create(serverUrl, serverPort).login(username, password);
        } catch (IllegalArgumentException e) {
            tvLoginMessage.setText(R.string.login_failed);
            return;
        }
        tvLoginMessage.setText(R.string.login_in_progress);
        call.enqueue(new Callback<LoginCallback>() {
            @Override
            public void onResponse(Call<LoginCallback> call, Response<LoginCallback> response) {
                // Guards against an empty body and a body without user_info before auth is read.
                LoginCallback.UserInfo userInfo = response.body() == null ? null : response.body().getUserInfo();
                // auth must be exactly 1; an HTTP error, missing user_info or auth 0 all show the
                // refusal.
                if (!response.isSuccessful() || userInfo == null || userInfo.getAuth() != 1) {
                    tvLoginMessage.setText(R.string.login_refused);
                    return;
                }
                getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit()
                        .putString("serverUrl", serverUrl)
                        .putString("serverPort", serverPort)
                        .putString("username", username)
                        .putString("password", password)
                        .putInt("userID", (username + "@" + serverUrl + ":" + serverPort).hashCode() & Integer.MAX_VALUE)
                        .apply();
                getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).edit()
                        .putString("allowedFormat", allowedFormat(userInfo.getAllowedOutputFormats()))
                        .apply();
                // finish removes the login screen so Back from the dashboard does not return to
                // it.
                startActivity(new Intent(LoginActivity.this, NewDashboardActivity.class));
                finish();
            }

            @Override
            public void onFailure(Call<LoginCallback> call, Throwable t) {
                // Reached on network errors and on an answer Gson cannot map.
                tvLoginMessage.setText(R.string.login_failed);
            }
        });
    }

    /** The catch-up player ends its stream URLs with this format: "ts" when the panel allows it, else its first one. */
    private static String allowedFormat(List<String> formats) {
        // For example ["m3u8","ts"] gives "ts", ["m3u8"] gives "m3u8", and a null or empty list
        // gives "ts".
        if (formats == null || formats.isEmpty() || formats.contains("ts")) {
            return "ts";
        }
        return formats.get(0);
    }
}
