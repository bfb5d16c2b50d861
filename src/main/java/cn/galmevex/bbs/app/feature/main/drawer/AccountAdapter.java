/*
 * Feeds the drawer's account list. It shows one row for each account from AccountManager, then one
 * extra row that leads to account editing. Each bind reads the manager's current list, so calling
 * notifyDataSetChanged after the accounts or their active flags change is enough to refresh the
 * rows. A row click is passed as a position to an AdapterView.OnItemClickListener set by the
 * owner, which decides what the click means.
 */
package cn.galmevex.bbs.app.feature.main.drawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.feature.setting.accounts.AccountActivity;
import cn.galmevex.bbs.net.model.Account;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    /**
     * Used as the context for inflating rows and to start AccountActivity.
     */
    private Activity activity;

    /**
     * May stay null, in which case row clicks are ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    private AccountManager accountManager;

    AccountAdapter(Activity activity, AccountManager accountManager) {
        this.activity = activity;
        this.accountManager = accountManager;
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateAccountHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        bindAccount(holder, position);
    }

    @Override
    public int getItemCount() {
        // +1 for the trailing "edit accounts" item.
        return accountManager.getAccounts().size() + 1;
    }

    /**
     * Ids are positions, so a row's id changes when accounts are added or removed ahead of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public AccountViewHolder inflateAccountHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new AccountViewHolder(inflater
                .inflate(R.layout.activity_main_drawer_account_list_item, parent, false));
    }

    public void bindAccount(AccountViewHolder holder, int position) {
        // Example: with 2 accounts getItemCount() is 3, so position 2 is the edit row and positions 0 and 1
        // index getAccounts(). getItemCount() is recomputed on every call from the current account list.
        if (position == getItemCount() - 1) {
            holder.nameText.setText(R.string.edit_accounts);
            holder.activeView.setVisibility(View.INVISIBLE);

            holder.itemView.setOnClickListener(v -> {
                AccountActivity.start(activity);
            });
        } else {
            // Positions 0 to count-1 map straight onto the account list.
            Account account = accountManager.getAccounts().get(position);
            holder.nameText.setText(account.username);
            // INVISIBLE rather than GONE keeps the marker's space, so every row lays out the same
            // way.
            holder.activeView.setVisibility(account.isActive ? View.VISIBLE : View.INVISIBLE);
        }

        // Reports the bound position with a null parent and id 0, so the listener has to map the
        // position back to an account itself.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, holder.itemView, position, 0);
            }
        });
    }

    /**
     * Holds one row's name text and its active marker.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView activeView;

        public AccountViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.id);
            activeView = (TextView) view.findViewById(R.id.active);
        }
    }
}
