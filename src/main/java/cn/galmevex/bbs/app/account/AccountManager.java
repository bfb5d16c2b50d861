/*
 * Keeps the app's signed-in accounts in an in-memory list that is loaded from the private
 * "account" SharedPreferences file when the object is built. Every method that changes an account
 * rewrites the whole list through saveAccounts, so memory and storage match after each call.
 * setActiveAccount is what hands a token to ApiClient; at most one account is left active by it,
 * and getActiveAccount returns the first account flagged active.
 */
package cn.galmevex.bbs.app.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Account;
import cn.galmevex.bbs.net.model.User;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    private Context context;

    private List<Account> accounts;

    public AccountManager(Context context) {
        this.context = context;
        loadAccounts();
    }

    private void loadAccounts() {
        accounts = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        // The count is -1 when nothing has been saved yet, so the loop runs zero times and the
        // list stays empty.
        int accountNum = preferences.getInt("accountNum", -1);

        for (int i = 0; i < accountNum; i++) {
            // stored as username,token,expireTime,isActive[,score,lastLoginTime]
            String tokenBundle = preferences.getString("token" + i, null);
            String[] splits = tokenBundle.split(",");
            Account account = new Account();
            account.username = splits[0];
            account.token = splits[1];
            account.expireTime = Integer.parseInt(splits[2]);
            account.isActive = Boolean.parseBoolean(splits[3]);
            // Entries with only the first four fields get the default score text and a
            // lastLoginTime of -1; saveAccounts always writes all six fields, so after one save
            // every entry takes the else branch.
            if (splits.length == 4 ){
                account.score = "未知";
                account.lastLoginTime = -1;
            } else {
            	account.score = splits[4];
            	account.lastLoginTime = Long.parseLong(splits[5]);
            }
            accounts.add(account);
        }
    }

    public void saveAccounts() {
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Only the count limits what loadAccounts reads: with 3 accounts saved and one removed,
        // accountNum becomes 2 and the old "token2" key stays in the file but is never read.
        editor.putInt("accountNum", accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            editor.putString("token" + i,
                    a.username + ',' + a.token + ',' + a.expireTime + ',' + Boolean.toString(a.isActive) + ','
                            + a.score+','+a.lastLoginTime);
        }

        editor.apply();
    }

    public void removeAccount(int idx) {
        accounts.remove(idx);
        saveAccounts();
    }

    public void updateAccountScore(User user){
        for (Account a : accounts){
            if (a.username.equals(user.id)){
                a.score = user.score;
                saveAccounts();
                break;
            }
        }
    }

    /**
     * Walks every account so that the match is set active and all others inactive; a null or
     * unknown username leaves none active and does not change the ApiClient token.
     */
    public void setActiveAccount(String username) {

        for (int i = 0; i < accounts.size(); ++i) {
            if (username != null && accounts.get(i).username.equals(username)) {
                accounts.get(i).isActive = true;
                ApiClient.setToken(accounts.get(i).token);
            } else {
                accounts.get(i).isActive = false;
            }
        }
        saveAccounts();
    }

    /**
     * Matching is by username; an existing account keeps its isActive and lastLoginTime, while
     * both branches reset the score to the default text until updateAccountScore sets it again.
     */
    public void addOrUpdateAccount(String user, String token, int expireTime) {
        boolean found = false;
        for (int i = 0; i < accounts.size(); ++i) {
            if (accounts.get(i).username.equals(user)) {
                accounts.get(i).token = token;
                accounts.get(i).expireTime = expireTime;
                accounts.get(i).score = "未知";
                found = true;
                break;
            }
        }

        if (!found) {
            Account a = new Account();
            a.username = user;
            a.token = token;
            a.expireTime = expireTime;
            a.isActive = false;
            a.score = "未知";
            accounts.add(a);
        }
        saveAccounts();
    }

    public Account getActiveAccount() {
        for (int i = 0; i < accounts.size(); ++i) {
            if (accounts.get(i).isActive) {
                return accounts.get(i);
            }
        }
        return null;
    }

    public Account getAccount(int idx) {
        return accounts.get(idx);
    }

    /**
     * The caller gets the live list, so changes made through it are saved only when saveAccounts
     * runs next.
     */
    public List<Account> getAccounts() {
        return accounts;
    }
}
