/*
 * Login screen that checks the account and password locally, shows a progress dialog and calls
 * ApiClient.oauth().login with a LoginCallback. When an AccountEvent is delivered, the flow ends
 * one of two ways: in add-account mode the screen closes; otherwise the event's account becomes
 * current and the main screen opens without its splash overlay. The add-account flag comes from
 * the intent at first launch and from saved state after recreation.
 */
package cn.galmevex.bbs.app.page.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.UI.Views.DialogUtils;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.event.account.AccountEvent;
import cn.galmevex.bbs.app.net.ApiClient;
import cn.galmevex.bbs.app.page.main.MainActivity;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity {

    /**
     * A letter followed by 1 to 11 letters or digits, so 2 to 12 characters in all. The anchors
     * make find() match the whole string: "a1" passes, while "a" and "1abc" fail.
     */
    private final Pattern accountPattern = Pattern.compile("^([A-Za-z])[A-Za-z0-9]{1,11}$");
    EditText passwordInput;
    AlertDialog progressDialog;
    /**
     * Chooses what onAccountEvent does after login; onSaveInstanceState keeps it across
     * recreation.
     */
    boolean addNewAccount;
    private EditText accountInput;

    public static void start(Activity activity, boolean isAddNewAccount) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isAddNewAccount", isAddNewAccount);
        activity.startActivity(intent);
    }

    /**
     * Passes no extra, so addNewAccount reads as false.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private boolean isValidAccount(String account) {
        return accountPattern.matcher(account).find();
    }

    private boolean isValidPassword(String password) {
        // Only a length check: "abc" fails and "abcd" passes.
        return password.length() >= 4;
    }

    /**
     * Old errors are cleared first. The checks run in order and stop at the first failure, so at
     * most one field shows an error. For example, an empty account with a short password flags
     * only the account.
     */
    final void attemptLogin() {
        accountInput.setError(null);
        passwordInput.setError(null);

        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(account)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        } else if (!isValidAccount(account)) {
            accountInput.setError(getString(R.string.error_is_valid_account));
            focusView = accountInput;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (!isValidPassword(password)) {
            passwordInput.setError(getString(R.string.error_is_valid_password));
            focusView = passwordInput;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so it isn't null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            progressDialog.show();
            // The account name is also handed to the callback.
            ApiClient.oauth().login(context, account, password, new LoginCallback(this, account));
        }
    }

    @Subscribe
    public void onAccountEvent(AccountEvent event) {
        // In add-account mode the screen just closes. Otherwise the event's account is set as
        // current before the main screen opens.
        if (addNewAccount) {
            finish();
        } else {
            App.getInstance().getAccountManager().setCurrentAccount(event.account);
            MainActivity.startSkippingSplash(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        // After recreation the saved value is used, so the flag survives even if the intent
        // differs.
        if (savedInstanceState == null) {
            addNewAccount = intent.getBooleanExtra("isAddNewAccount", false);
        } else {
            addNewAccount = savedInstanceState.getBoolean("isAddNewAccount");
        }

        setupStatusBar();
        setupNavigationBar();

        progressDialog = DialogUtils.createLoadingDialog(context);

        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.password);
        View signInButton = findViewById(R.id.sign_in_button);
        View forgetButton = findViewById(R.id.forget_button);
        View registerButton = findViewById(R.id.register_button);

        signInButton.setOnClickListener(new SignInClickListener(this));
        forgetButton.setOnClickListener(new ForgetClickListener(this));
        registerButton.setOnClickListener(new RegisterClickListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so it is part of the bundle the system keeps.
        outState.putBoolean("isAddNewAccount", addNewAccount);
        super.onSaveInstanceState(outState);
    }
}
