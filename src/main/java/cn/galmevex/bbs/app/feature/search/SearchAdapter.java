/*
 * Backs the search screen's ListView with one of three layouts chosen by the query. With an empty
 * query (EMPTY) it lists search history and recently viewed threads, each under a header with a
 * clear button. A query matching the username pattern (BOTH) gives a user row first, then
 * sections, then boards; any other query (NO_USER) gives only sections and boards. getCount,
 * getItem and getItemViewType each work out the same per-state position layout, getView picks a
 * row holder by view type, and row clicks reach the activity through OnItemActionListener and the
 * user click listener.
 */
package cn.galmevex.bbs.app.feature.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.cache.SearchHistoryDao;
import cn.galmevex.bbs.app.cache.ThreadsHistoryDao;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.section.sub.SubSectionActivity;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Board;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

class SearchAdapter extends BaseAdapter {

    /**
     * Set by updateQuery; decides the row count, row order and view type for every position.
     */
    private enum ViewState {
        EMPTY, BOTH, NO_USER
    }

    private Context context;
    private OnItemActionListener listener;

    /**
     * Last query that passed the username pattern; shown in the user row, which exists only in
     * BOTH.
     */
    private String query;
    private ViewState state = ViewState.EMPTY;
    private View.OnClickListener userClickListener;
    /**
     * History lists are replaced whole by loadHistory; sections and boards by setSearchResults.
     */
    private List<String> history = new ArrayList<>();
    private List<Article> recentThreads = new ArrayList<>();
    private List<String> sections = new ArrayList<>();
    private List<Board> boards = new ArrayList<>();

    SearchAdapter(Context context) {
        this.context = context;
        loadHistory();
    }

    /**
     * Accepts a letter followed by up to 11 letters or digits, so 1 to 12 characters; for example
     * "a1b2" passes, while "1ab" and "ab_c" fail.
     */
    private boolean isValidUsername(String username) {
        int length = username.length();
        if (length > 12) return false;
        return username.matches("[a-zA-Z][a-zA-Z0-9]{0,11}");
    }

    /**
     * Reads both histories off the main thread and swaps the lists in on the UI thread. Also
     * fills in the board info of the thread history from the board config.
     */
    public void loadHistory() {
        new AsyncTask<Void, Void, Pair<List<Article>, List<String>>>() {

            @Override
            protected Pair<List<Article>, List<String>> doInBackground(Void... params) {
                List<Article> threadsHistory = ThreadsHistoryDao.getThreadsHistory();
                App.getInstance().getBoardConfig().fillArticleBoardInfo(threadsHistory);
                List<String> searchHistory = SearchHistoryDao.getSearchHistory();
                return new Pair<>(threadsHistory, searchHistory);
            }

            @Override
            protected void onPostExecute(Pair<List<Article>, List<String>> pair) {
                super.onPostExecute(pair);
                // Assigning in onPostExecute means the list fields change only on the UI thread,
                // where the ListView reads them.
                recentThreads = pair.first;
                history = pair.second;
                notifyDataSetChanged();
            }
        }.execute();
    }

    void setUserClickListener(View.OnClickListener listener) {
        this.userClickListener = listener;
    }

    void setItemListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * A non-empty query keeps the previous sections and boards until setSearchResults replaces
     * them; only an empty query clears them. The query is stored only when it matches the username
     * pattern.
     */
    void updateQuery(CharSequence query) {
        if (query.toString().isEmpty()) {
            state = ViewState.EMPTY;
            sections.clear();
            boards.clear();
        } else {
            if (isValidUsername(String.valueOf(query))) {
                state = ViewState.BOTH;
                this.query = String.valueOf(query);
            } else {
                state = ViewState.NO_USER;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the given lists themselves, not copies; a later empty query clears these same lists.
     */
    void setSearchResults(List<String> sections, List<Board> boards) {
        this.sections = sections;
        this.boards = boards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        switch (state) {
            case EMPTY:
                // Each non-empty history list adds one header row; for example 2 searches and 3
                // threads give 3 + 4 = 7 rows, while an empty list adds nothing, not even its
                // header.
                int historyCount;
                if (history.size() == 0) historyCount = 0;
                else historyCount = history.size() + 1;
                int recentThreadsCount;
                if (recentThreads.size() == 0) recentThreadsCount = 0;
                else recentThreadsCount = recentThreads.size() + 1;
                return historyCount + recentThreadsCount;
            case BOTH:
                // One user row plus all results; for example 2 sections and 3 boards give 6 rows.
                return 1 + sections.size() + boards.size();
            case NO_USER:
                return sections.size() + boards.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        switch (state) {
            case EMPTY:
                int historyCount;
                if (this.history.size() == 0) historyCount = 0;
                else historyCount = this.history.size() + 1;
                // History rows sit at 1 to historyCount - 1 after their header at 0, so position -
                // 1 indexes history. The extra -1 skips the thread header; for example with 2
                // searches, position 4 maps to thread 4 - 1 - 3 = 0. getView calls this only for
                // non-header rows.
                boolean isHistory = position < historyCount;
                if (isHistory) {
                    return history.get(position - 1);
                } else {
                    return recentThreads.get(position - 1 - historyCount);
                }
            case BOTH:
                List list;
                // Position 0 is the user row, so positions 1 to sections.size() are sections; with
                // 2 sections, position 3 becomes board 3 - 1 - 2 = 0.
                if (position <= sections.size()) {
                    list = sections;
                    position--;
                } else {
                    list = boards;
                    position--;
                    position -= sections.size();
                }
                return list.get(position);
            case NO_USER:
                // Without a user row, sections start at 0 and boards follow directly.
                if (position < sections.size()) {
                    return sections.get(position);
                } else {
                    return boards.get(position - sections.size());
                }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Types are 0 user, 1 section, 2 board, 3 search-history header, 4 search-history item, 5
     * thread header and 6 thread item; getView branches on these numbers.
     */
    @Override
    public int getItemViewType(int position) {
        switch (state) {
            case EMPTY:
                int historyCount;
                if (history.size() == 0) historyCount = 0;
                else historyCount = history.size() + 1;
                if (position < historyCount) {
                    if (position == 0) {
                        return 3;
                    }
                    return 4;
                } else {
                    // With empty search history, historyCount is 0, so position 0 is the thread
                    // header.
                    if (position == historyCount) {
                        return 5;
                    }
                    return 6;
                }
            case BOTH:
                if (position == 0) {
                    return 0;
                } else {
                    return position <= sections.size() ? 1 : 2;
                }
            case NO_USER:
                return position < sections.size() ? 1 : 2;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back a convertView only from the same view type, so each branch's tag
        // cast matches the holder it created; types 3 and 5 share a layout but stay separate types
        // with separate holders.
        View view = convertView;
        LayoutInflater inflater = LayoutInflater.from(context);

        int type = getItemViewType(position);

        if (type == 3) {
            HistoryHeaderViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_history_title, parent, false);
                holder = new HistoryHeaderViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (HistoryHeaderViewHolder) view.getTag();
            }
            holder.bind();
        }

        if (type == 4) {
            HistoryItemViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_search_history, parent, false);
                holder = new HistoryItemViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (HistoryItemViewHolder) view.getTag();
            }
            holder.bind((String) getItem(position));
        }

        if (type == 5) {
            RecentThreadsHeaderViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_history_title, parent, false);
                holder = new RecentThreadsHeaderViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (RecentThreadsHeaderViewHolder) view.getTag();
            }
            holder.bind();
        }

        if (type == 6) {
            ThreadViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_threads_history, parent, false);
                holder = new ThreadViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ThreadViewHolder) view.getTag();
            }
            holder.bind((Article) getItem(position));
        }

        if (type == 0) {
            UserViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_username, parent, false);
                holder = new UserViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (UserViewHolder) view.getTag();
            }
            holder.bind(query);
        }

        if (type == 1) {
            SectionViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_section, parent, false);
                holder = new SectionViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SectionViewHolder) view.getTag();
            }
            holder.bind((String) getItem(position));
        }
        if (type == 2) {
            BoardViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_search_item_board, parent, false);
                holder = new BoardViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (BoardViewHolder) view.getTag();
            }
            holder.bind((Board) getItem(position));
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns, which is 6.
        return 7;
    }

    /**
     * In SearchActivity, onItemSelected records the current text before a section or board opens,
     * and onHistorySelected puts a past query back into the search box.
     */
    interface OnItemActionListener {
        void onItemSelected();

        void onHistorySelected(String query);
    }

    private class UserViewHolder {
        private View itemView;
        private TextView nameView;

        UserViewHolder(View itemView) {
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        /**
         * Forwards to the listener from setUserClickListener, which has to be set before a user
         * row is clicked.
         */
        private void onUserClick(View view) {
            userClickListener.onClick(view);
        }

        void bind(String name) {
            nameView.setText(name);
            itemView.setOnClickListener(this::onUserClick);
        }
    }

    private class SectionViewHolder {
        View itemView;
        TextView nameView;

        SectionViewHolder(View itemView) {
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        /**
         * Notifies the listener before starting the sub-section screen, so the query is recorded
         * first.
         */
        private void openSection(String sectionId, View button) {
            listener.onItemSelected();
            SubSectionActivity.start(context, sectionId, 4);
        }

        public void bind(String sectionId) {
            nameView.setText(sectionId);
            itemView.setOnClickListener(view -> {
                openSection(sectionId, view);
            });
        }
    }

    private class BoardViewHolder {
        private View itemView;
        private CircleImageView icon;
        private TextView shortNameView;
        private TextView nameView;
        private TextView englishNameView;

        BoardViewHolder(View itemView) {
            this.itemView = itemView;
            this.icon = (CircleImageView) itemView.findViewById(R.id.circle);
            this.shortNameView = (TextView) itemView.findViewById(R.id.board_name_short);
            this.nameView = (TextView) itemView.findViewById(R.id.board_name);
            this.englishNameView = (TextView) itemView.findViewById(R.id.board_name_en);
        }

        private void openBoard(Board board, View button) {
            listener.onItemSelected();
            BoardActivity.start(context, board.name);
        }

        public void bind(Board board) {
            // The icon is the resource that ThemeHelper returns for the board's color.
            icon.setImageResource(ThemeHelper.getPrimaryColor(board.boardColor));
            shortNameView.setText(board.boardNameShort);
            nameView.setText(board.description);
            englishNameView.setText(board.name);
            itemView.setOnClickListener(view -> {
                openBoard(board, view);
            });
        }
    }

    private class ThreadViewHolder {

        View itemView;
        CircleImageView avatar;
        TextView boardNameView;
        TextView titleView;

        ThreadViewHolder(View itemView) {
            this.itemView = itemView;
            this.avatar = (CircleImageView) itemView.findViewById(R.id.circle);
            this.boardNameView = (TextView) itemView.findViewById(R.id.board_name);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * Thread rows open the article by board name and group id without calling the listener, so
         * they add no search history.
         */
        private void openThread(Article article, View button) {
            ArticleActivity.start(context, article.boardName, article.groupId);
        }

        public void bind(Article article) {
            itemView.setOnClickListener(view -> {
                openThread(article, view);
            });
            boardNameView.setText(article.boardNameShort);
            titleView.setText(article.title);
            avatar.setImageResource(ThemeHelper.getPrimaryColor(article.boardColor));
        }
    }

    private class HistoryItemViewHolder {
        View itemView;
        TextView nameView;

        HistoryItemViewHolder(View itemView) {
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        private void onItemClick(String name, View item) {
            listener.onHistorySelected(name);
        }

        /**
         * The click lambda captures this bind's name, so a recycled row reports its current entry.
         */
        void bind(String name) {
            itemView.setOnClickListener(view -> {
                onItemClick(name, view);
            });
            nameView.setText(name);
        }
    }

    private class RecentThreadsHeaderViewHolder {
        TextView clearView;
        TextView titleView;

        RecentThreadsHeaderViewHolder(View view) {
            this.clearView = (TextView) view.findViewById(R.id.clear);
            this.titleView = (TextView) view.findViewById(R.id.title);
        }

        /**
         * Clearing runs only from the dialog's positive button.
         */
        private void confirmClear(View view) {
            new MessageDialog(context)
                    .setMessage("确认要清除浏览记录吗？")
                    .setNegativeText("取消")
                    .setPositiveButton("清除", this::clearRecent)
                    .show();
        }

        /**
         * Clears both the in-memory list and the stored thread history, then refreshes; with no
         * threads left, the header row disappears too, because getCount adds it only for a
         * non-empty list.
         */
        private void clearRecent(View view) {
            recentThreads.clear();
            ThreadsHistoryDao.clearThreadsHistory();
            notifyDataSetChanged();
        }

        /**
         * Runs on every reuse of the row, setting the title and the clear listener again.
         */
        void bind() {
            titleView.setText("最近浏览帖子");
            clearView.setOnClickListener(this::confirmClear);
        }
    }

    private class HistoryHeaderViewHolder {
        TextView clearView;
        TextView titleView;

        HistoryHeaderViewHolder(View view) {
            this.clearView = (TextView) view.findViewById(R.id.clear);
            this.titleView = (TextView) view.findViewById(R.id.title);
        }

        private void confirmClear(View view) {
            new MessageDialog(context)
                    .setMessage("确认要清除搜索记录吗？")
                    .setNegativeText("取消")
                    .setPositiveButton("清除", this::clearHistory)
                    .show();
        }

        /**
         * Clears the in-memory and stored search history; the search-history header then
         * disappears along with the items.
         */
        private void clearHistory(View view) {
            history.clear();
            SearchHistoryDao.clearSearchHistory();
            notifyDataSetChanged();
        }

        public void bind() {
            titleView.setText("最近搜索记录");
            clearView.setOnClickListener(this::confirmClear);
        }
    }

}
