/*
 * Entry screen with no layout: it opens login when no account is current, otherwise main, and
 * finishes either way so it never stays on the back stack.
 */
package cn.galmevex.bbs.app.page.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.page.main.MainActivity;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in account the login page is shown first
        if (App.getInstance().getAccountManager().getCurrentAccount() == null) {
            LoginActivity.start(this);
            finish();
        } else {
            MainActivity.start(this);
            finish();
        }
    }
}
