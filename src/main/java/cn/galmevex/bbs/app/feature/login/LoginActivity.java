/*
 * Signs a user in with a username and password: the form is checked locally, then a login request
 * goes out through ApiClient and LoginCallback handles the reply. On success the returned token
 * and an absolute expiry time are saved through AccountManager. In add-account mode an
 * AccountAddedEvent is posted and the screen closes; otherwise the account becomes active and the
 * main screen opens. The add-account flag comes from the launch intent and is saved with the
 * instance state so it survives recreation.
 */
package cn.galmevex.bbs.app.feature.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.data.event.account.AccountEvent;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.web.WebActivity;
import cn.galmevex.bbs.app.notify.util.AccountAddedEvent;
import cn.galmevex.bbs.common.util.StatusBarUtils;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Account;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import java.util.Date;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseActivity
{
    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * A letter followed by 1 to 11 letters or digits, so 2 to 12 characters in all: "a1" passes,
     * while "1ab" and "a" fail. The anchors make find() test the whole string.
     */
    private final Pattern usernamePattern = Pattern.compile("^([A-Za-z])[A-Za-z0-9]{1,11}$");
    private boolean isAddingAccount;

    /**
     * 启动本 Activity
     * @param isAddNewAccount 是否是添加账户动作
     */
    public static void launchWithFlag(Activity activity, boolean isAddNewAccount)
    {
        // True makes a successful login post AccountAddedEvent and close instead of switching the
        // active account.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isAddNewAccount", isAddNewAccount);
        activity.startActivity(intent);
    }

    public static void launchFrom(Context context)
    {
        // Starts in normal mode, since the missing flag reads as false.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    private void onRegisterClick(View v)
    {
        WebActivity.start(activity);
    }

    @SuppressWarnings("unused")
    private void onResetPasswordClick(View v)
    {
        WebActivity.startWithUrl(activity, "https://forum.example/#!reset");
    }

    @SuppressWarnings("unused")
    private void onLoginClick(View v)
    {
        attemptLogin();
    }

    private boolean isValidUsername(String username)
    {
        return usernamePattern.matcher(username).find();
    }

    private boolean isValidPassword(String password)
    {
        // Only length is checked: "abc" fails and "abcd" passes.
        return password.length() >= 4;
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, invalid username, etc.)
     * errors are presented and no actual log in attempt is made.
     */
    private void attemptLogin()
    {
        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        View focusView = null;
        boolean valid = false;

        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time; every failing branch sets focusView, which the invalid path below relies on.
        if(TextUtils.isEmpty(username))
        {
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
        }
        else if(!isValidUsername(username))
        {
            usernameInput.setError(getString(R.string.error_invalid_username));
            focusView = usernameInput;
        }
        else if(TextUtils.isEmpty(password))
        {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
        }
        else if(!isValidPassword(password))
        {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
        }
        else
            valid = true;

        if(!valid)
        {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else
        {
            // Show the loading dialog and send the login request.
            loadingDialog.show();
            // The username goes into the callback because it keys the stored account.
            ApiClient.enqueue(ApiClient.getInstance().login(activity, username,
                    password), new LoginCallback(username));
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onAccountEvent(AccountEvent event)
    {
        // When adding an account, this screen only closes. Otherwise the event's account becomes
        // active, the main screen opens and this screen closes.
        if(isAddingAccount)
        {
            // return to the previous screen
            finish();
        }
        else
        {
            App.getInstance().getAccountManager().setActiveAccount(event.username);
            MainActivity.startWithoutSplash(activity);
            finish();
        }
    }

    private class LoginCallback implements ApiClient.ApiCallback
    {
        private String username;

        LoginCallback(String username)
        {
            this.username = username;
        }

        @Override
        public void onFailure(ApiException error)
        {
            // Dismissed on both outcomes, matching the show in attemptLogin.
            loadingDialog.dismiss();
            if(error.getCode() == 65)
            {
                // 账户或密码不正确
                passwordInput.setError(getString(R.string.error_incorrect_password));
                passwordInput.requestFocus();
            }
            else
            {
                // Any failure code other than 65 is shown as a toast.
                showToastError(error);
            }
        }

        @Override
        public void onSuccess(BYRResult result)
        {
            loadingDialog.dismiss();
            Account account = result.parseFirst(Account.class);

            // 存储新的账户信息
            AccountManager accountManager = App.getInstance().getAccountManager();
            // account.expireTime is a lifetime in seconds added to the current epoch seconds; for
            // example, a current time of 1000 and a lifetime of 3600 store 4600.
            int expireTime = (int)(new Date().getTime() / 1000) + account.expireTime;
            // Stored by username, so logging in again refreshes the token of the same account.
            accountManager.addOrUpdateAccount(username, account.token, expireTime);

            if(isAddingAccount)
                EventBus.getDefault().post(new AccountAddedEvent().setText(username));
            else
            {
                accountManager.setActiveAccount(username);
                MainActivity.startWithoutSplash(LoginActivity.this.activity);
            }
            // Closes in both modes; in normal mode this happens after the main screen has been
            // started.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        // Saved state takes priority over the intent so that recreation keeps the mode set at
        // launch.
        isAddingAccount = (savedInstanceState == null) ?
                intent.getBooleanExtra("isAddNewAccount", false) :
                savedInstanceState.getBoolean("isAddNewAccount");

        // Make the status bars transparent
        StatusBarUtils.makeStatusBarTransparent(this);
        StatusBarUtils.enableFullscreenLayout(this);

        // Set up the login form.
        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        View loginButton = findViewById(R.id.bt_login);
        View forgotPasswordLink = findViewById(R.id.tv_reset_password);
        View registerLink = findViewById(R.id.tv_register);

        loginButton.setOnClickListener(this::onLoginClick);
        forgotPasswordLink.setOnClickListener(this::onResetPasswordClick);
        registerLink.setOnClickListener(this::onRegisterClick);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Written under the key that onCreate reads back.
        outState.putBoolean("isAddNewAccount", isAddingAccount);
        super.onSaveInstanceState(outState);
    }
}
