/*
 * Shows one row per saved account with its name and score, and offers a login button for accounts
 * whose last login fell on an earlier calendar day. Pressing the button hides it, shows progress
 * and sends a login request. LoginCallback then either restores the button and reports the error,
 * or shows the logged-in state, stores the returned score and the current time on the account, and
 * saves the manager's list. Because that time now falls on today, later redraws of the row skip
 * the button.
 */
package cn.galmevex.bbs.app.feature.setting.accounts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Account;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows read the account manager live, so any add or remove shows up after notifyDataSetChanged.
 */
class AccountListAdapter extends BaseAdapter {
    /**
     * Held as AccountActivity so that failures can be reported through its showError.
     */
    private AccountActivity activity;
    private AccountManager accountManager;

    AccountListAdapter(AccountActivity activity) {
        this.activity = activity;
        accountManager = App.getInstance().getAccountManager();
    }

    @Override
    public int getCount() {
        return accountManager.getAccounts().size();
    }

    @Override
    public Object getItem(int position) {
        return accountManager.getAccounts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class LoginCallback implements ApiClient.ApiCallback {

        /**
         * Both are captured at click time; the callback writes to this account object and to this
         * row's views.
         */
        private Account account;
        private AccountViewHolder viewHolder;

        LoginCallback(AccountViewHolder viewHolder, Account account) {
            this.account = account;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onFailure(ApiException error) {
            viewHolder.loginButton.setVisibility(View.VISIBLE);
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.loggedInView.setVisibility(View.GONE);
            activity.showError(error);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Only the first parsed user is used, and only for its score.
            User user = result.parseFirst(User.class);
            viewHolder.loginButton.setVisibility(View.GONE);
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.loggedInView.setVisibility(View.VISIBLE);
            // 更新积分
            viewHolder.scoreView.setText("积分：" + user.score);
            account.score = user.score;
            // Setting the time to now is what makes isBeforeToday false for this account on later
            // redraws.
            account.lastLoginTime = new Date().getTime();
            // Saves through the manager, so the changed score and time are stored along with the
            // rest of the list.
            accountManager.saveAccounts();
        }
    }

    private void loginAccount(AccountViewHolder viewHolder, Account account, View view) {
        viewHolder.loginButton.setVisibility(View.GONE);
        viewHolder.progressView.setVisibility(View.VISIBLE);
        String username = account.username;
        // The stored token is sent in the password slot of the login call.
        String password = account.token;
        ApiClient.enqueue(ApiClient.userService().login(username, password),
                new LoginCallback(viewHolder, account));
    }

    private boolean isBeforeToday(long lastLoginTime) {
        Date lastLoginDate = new Date(lastLoginTime);
        Date now = new Date();
        // Both dates use the same pattern and the default time zone, so the fixed-width yyyyMMdd
        // integers order the same way as calendar days.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        int lastLoginToday = Integer.parseInt(formatter.format(lastLoginDate));
        int nowToday = Integer.parseInt(formatter.format(now));
        // A later day always gives a larger number, even across a month or year end, because the
        // fields run from year down to day. The same day gives 0 and a future stored time gives a
        // negative value, and both return false. A stored time of 0 formats as the epoch's first
        // day, so it returns true.
        return nowToday - lastLoginToday > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        AccountViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_account_list_item, parent, false);
            viewHolder = new AccountViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.id);
            viewHolder.scoreView = (TextView)convertView.findViewById(R.id.score);
            viewHolder.loginButton = (TextView)convertView.findViewById(R.id.login);
            viewHolder.loggedInView = (TextView)convertView.findViewById(R.id.logged_in);
            viewHolder.progressView = convertView.findViewById(R.id.progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder)convertView.getTag();
        }
        Account account = accountManager.getAccounts().get(position);
        viewHolder.nameView.setText(account.username);
        // Shows the stored score; a successful login in the callback replaces it with the fresh
        // value.
        viewHolder.scoreView.setText("积分：" + account.score);
        // 是否需要显示登录按钮
        if (isBeforeToday(account.lastLoginTime)) {
            // All three visibilities are set on every bind, because a recycled row may carry
            // another account's state.
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.loggedInView.setVisibility(View.GONE);
            viewHolder.loginButton.setVisibility(View.VISIBLE);
            // The listener is set only in this branch; in the other branch the button is hidden,
            // so a listener left over from a recycled row cannot be clicked.
            viewHolder.loginButton.setOnClickListener(v -> loginAccount(viewHolder, account, v));
        } else {
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.loggedInView.setVisibility(View.VISIBLE);
            viewHolder.loginButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stored in each row's tag; a LoginCallback holds one so it can update that row's views.
     */
    private static class AccountViewHolder {
        TextView nameView;
        TextView scoreView;
        TextView loginButton;
        TextView loggedInView;
        View progressView;
    }
}
