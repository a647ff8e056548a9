// Stand-in sign-in screen for Google sign-in (com.google.android.gms) and Facebook login (com.facebook): a plain
// screen with e-mail and name fields. OK returns that account, its id made from the e-mail; Back cancels.
// The last Google account is kept as the default account (prefilled) until the client clears it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class StandInSignInActivity extends Activity {
    /** Which service the screen signs in to: "Google" or "Facebook". */
    public static final String EXTRA_PROVIDER = "standin.provider";
    public static final String EXTRA_ID = "standin.account_id";
    public static final String EXTRA_EMAIL = "standin.account_email";
    public static final String EXTRA_NAME = "standin.account_name";
    public static final String PROVIDER_GOOGLE = "Google";
    public static final String PROVIDER_FACEBOOK = "Facebook";

    private static final String PREFS = "standin_signin";

    private EditText etEmail;
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        setTitle("Sign in with " + provider);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in with " + provider);
        title.setTextSize(20);
        layout.addView(title);

        etEmail = new EditText(this);
        etEmail.setHint("E-mail");
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(etEmail);

        etName = new EditText(this);
        etName.setHint("Name");
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(etName);

        Button btnOk = new Button(this);
        btnOk.setText("OK");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(provider);
            }
        });
        layout.addView(btnOk);
        setContentView(layout);

        if (PROVIDER_GOOGLE.equals(provider)) {
            SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            etEmail.setText(prefs.getString(EXTRA_EMAIL, ""));
            etName.setText(prefs.getString(EXTRA_NAME, ""));
        }
    }

    private void signIn(String provider) {
        String email = etEmail.getText().toString().trim();
        String name = etName.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Enter your e-mail");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            etName.setError("Enter your name");
            return;
        }
        if (PROVIDER_GOOGLE.equals(provider)) {
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(EXTRA_EMAIL, email)
                    .putString(EXTRA_NAME, name)
                    .apply();
        }
        // Copying the request's extras back lets StandInGoogleSignInApi read which parts were
        // asked for; a Facebook result just gets the provider extra back as well.
        Intent result = new Intent()
                .putExtras(getIntent())
                .putExtra(EXTRA_ID, accountId(email))
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_NAME, name);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The same e-mail always gives the same numeric account id. */
    static String accountId(String email) {
        UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }

    /** Forgets the default Google account, so the screen starts empty. */
    public static void clearDefaultAccount(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
