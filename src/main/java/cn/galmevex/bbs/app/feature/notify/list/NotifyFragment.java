/*
 * Shows one list that merges the mentions feed and the replies feed, newest first, and opens the
 * matching article when an entry is tapped. On creation it fills the list from the cached entries;
 * on resume it reloads page 1 of both feeds if the list is empty or the last update is stale, and
 * scrolling asks for the next page of both. The two responses are merged by time in
 * ReferLoadCallback, which also sets the shared pagination field that loading more pages depends
 * on. Marking an entry read lowers the sticky unread counters, saves the list to the cache, tells
 * the server and posts refresh events.
 */
package cn.galmevex.bbs.app.feature.notify.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseFragment;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.cache.ReferDao;
import cn.galmevex.bbs.app.event.AllReadEvent;
import cn.galmevex.bbs.app.event.notify.NotifyReadEvent;
import cn.galmevex.bbs.app.event.notify.RefreshNotifyEvent;
import cn.galmevex.bbs.app.event.notify.UnreadCounts;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.notify.NotifyActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.model.Refer;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotifyFragment extends BaseFragment {

    private PagingListView listView;
    private NotifyActivity activity;
    private NotifyAdapter adapter;

    /**
     * Comes from the cache or from the last merged response; while it is null no further pages are
     * requested.
     */
    private Pagination pagination;

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // A position at or past the entry count has no item, and getItem would throw for it.
        if (position >= adapter.getCount()) return;
        Refer refer = (Refer) adapter.getItem(position);

        if (!refer.isRead) {
            markRead(refer);
        }

        // A position of -1 marks an article that has been deleted; the entry is still marked read
        // before the message is shown.
        if (refer.position == -1) {
            activity.showMessage("该文已被删除～");
        } else {
            // 打开文章
            ArticleActivity.startAtPosition(activity, refer.boardName, refer.groupId, refer.position);
        }
    }

    /**
     * For a reply entry the reply counter drops by one, otherwise the mention counter does, and
     * neither goes below zero (e.g. 3 becomes 2, 0 stays 0). With no sticky counts yet, a zeroed
     * object is used and then posted as the new sticky value. The whole list is saved again with
     * the current pagination so the cache keeps the read flag.
     */
    private void markRead(Refer refer) {
        if (!refer.isRead) {
            // 因为标记已读，所以未读数量 -1
            UnreadCounts counts = EventBus.getDefault().getStickyEvent(UnreadCounts.class);
            if (counts == null) {
                counts = new UnreadCounts(false, 0, 0);
            }
            if (refer.description.equals("reply")) {
                if (counts.newReplyCount > 0) {
                    counts.newReplyCount--;
                }
            } else {
                if (counts.newAtCount > 0) {
                    counts.newAtCount--;
                }
            }
            EventBus.getDefault().postSticky(counts);
            EventBus.getDefault().post(new NotifyReadEvent());
        }

        refer.isRead = true;
        adapter.notifyDataSetChanged();
        ReferDao.saveReferAsync(adapter.getRefers(), pagination);

        // The server is told by feed type and index; ReadCallback ignores failures, so the entry
        // stays read on screen even if the request fails.
        ApiClient.enqueue(ApiClient.referService().setRead(refer.description, refer.index), new ReadCallback());

        EventBus.getDefault().post(new RefreshNotifyEvent());
    }

    /**
     * Both feeds are asked for the same next page number; e.g. with pageCurrent 2 and pageAll 5
     * each request asks for page 3.
     */
    private void loadNextPage() {
        if (pagination == null) return;
        if (pagination.pageCurrent < pagination.pageAll) {
            listView.setHasMoreItems(true);
            int nextPage = pagination.pageCurrent + 1;
            ApiClient.getInstance()
                    .with(ApiClient.referService().getRefers("at", nextPage))
                    .with(ApiClient.referService().getRefers("reply", nextPage))
                    .enqueue(new ReferLoadCallback());
        }
    }

    /**
     * Asking for page 1 makes ReferLoadCallback replace the list rather than append to it.
     */
    private void refresh() {
        refreshLayout.setRefreshing(true);
        ApiClient.getInstance()
                .with(ApiClient.referService().getRefers("at", 1))
                .with(ApiClient.referService().getRefers("reply", 1))
                .enqueue(new ReferLoadCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // 加载缓存
        Refer refers = ReferDao.getRefers();
        if (refers != null && refers.pagination != null) {
            pagination = refers.pagination;
        }

        View view = inflater.inflate(R.layout.activity_notify_fragment, container, false);
        setupViews(view);
        refreshLayout.setOnRefreshListener(() -> {
            refresh();
        });
        listView = view.findViewById(R.id.list);
        // The adapter uses the host activity as its context, which is set in onAttach; Android
        // calls onAttach before onCreateView.
        adapter = new NotifyAdapter(activity);

        listView.setAdapter(adapter);
        if (refers != null && refers.articles.size() != 0) {
            listView.onFinishLoading(true, refers.articles);
        }
        listView.setPagingableListener(this::loadNextPage);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            onItemClick(parent, itemView, position, id);
        });

        // Paging stays off when there is no pagination or the last page is already shown, e.g.
        // pageCurrent 5 and pageAll 5.
        listView.setHasMoreItems(!(pagination == null || pagination.pageCurrent == pagination.pageAll));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NotifyActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (NotifyActivity) context;
    }

    public void scrollToTop() {
        if (!adapter.isReferListEmpty()) {
            listView.setSelection(0);
        }
    }

    @Subscribe
    public void onSetAllReadEvent(AllReadEvent event) {
        // The list is saved again after the flags change so the cache keeps the read state.
        adapter.markAllRead();
        ReferDao.saveReferAsync(adapter.getRefers(), pagination);
        UnreadCounts counts = EventBus.getDefault().getStickyEvent(UnreadCounts.class);
        // Both counters end at zero whether or not a sticky value existed before.
        if (counts == null) {
            counts = new UnreadCounts(false, 0, 0);
        } else {
            counts.newAtCount = 0;
            counts.newReplyCount = 0;
        }
        EventBus.getDefault().postSticky(counts);
        EventBus.getDefault().post(new NotifyReadEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page-1 request as refresh(), made when nothing is shown or the stored update
        // time is stale against the 300 limit.
        if (adapter.isReferListEmpty() || UpdateTimestamps.isStale("last_update_message_time", 300)) {
            refreshLayout.setRefreshing(true);
            ApiClient.getInstance()
                    .with(ApiClient.referService().getRefers("at", 1))
                    .with(ApiClient.referService().getRefers("reply", 1))
                    .enqueue(new ReferLoadCallback());
        }
    }

    private class ReferLoadCallback implements ApiClient.ApiCallback {
        // 按时间从新到旧合并 at 与 reply 两个列表
        private Refer mergeRefers(Refer atRefer, Refer replyRefer) {
            Refer merged = new Refer();
            List<Refer> mergedResult = new ArrayList<>();
            int i = 0;
            int j = 0;
            // A two-pointer merge over two lists that are each taken as newest first; ties go to
            // the mention entry. Each entry is tagged with its source, which markRead and the
            // adapter rely on. E.g. mention times [9, 5] and reply times [7] give 9 (at), 7
            // (reply), 5 (at).
            while (i < atRefer.articles.size() || j < replyRefer.articles.size()) {
                if (i < atRefer.articles.size() && j < replyRefer.articles.size()) {
                    if (atRefer.articles.get(i).time >= replyRefer.articles.get(j).time) {
                        atRefer.articles.get(i).description = "at";
                        mergedResult.add(atRefer.articles.get(i));
                        i++;
                    } else {

                        replyRefer.articles.get(j).description = "reply";
                        mergedResult.add(replyRefer.articles.get(j));
                        j++;
                    }
                } else if (i < atRefer.articles.size()) {
                    atRefer.articles.get(i).description = "at";
                    mergedResult.add(atRefer.articles.get(i));
                    i++;
                } else if (j < replyRefer.articles.size()) {
                    replyRefer.articles.get(j).description = "reply";
                    mergedResult.add(replyRefer.articles.get(j));
                    j++;
                } else {
                    break;
                }
            }

            Pagination mergedPagination = new Pagination();
            // The current page comes from the mention response, and the page total is the larger
            // of the two, e.g. 2 and 4 give 4, so paging continues while either feed reports more
            // pages.
            mergedPagination.pageCurrent = atRefer.pagination.pageCurrent;
            mergedPagination.pageAll
                    = (atRefer.pagination.pageAll < replyRefer.pagination.pageAll)
                    ? replyRefer.pagination.pageAll : atRefer.pagination.pageAll;

            merged.articles = mergedResult;
            merged.pagination = mergedPagination;
            return merged;
        }

        @Override
        public void onFailure(ApiException e) {
            activity.showNetworkError();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Index 0 is the mention response and index 1 the reply response, matching the order
            // of the with() calls.
            Refer atRefer = result.parseAt(0, Refer.class);
            Refer replyRefer = result.parseAt(1, Refer.class);
            Refer refer = mergeRefers(atRefer, replyRefer);
            // Only page 1 is cached. If none of its entries is unread, an AllReadEvent is posted,
            // which onSetAllReadEvent also receives and uses to clear the counters.
            if (refer.pagination.pageCurrent == 1) {
                // 缓存
                ReferDao.saveReferAsync(refer.articles, refer.pagination);
                // 如果所有消息都已读，则发送全部已读事件
                boolean hasUnread = false;
                for (Refer item : refer.articles) {
                    if (!item.isRead) {
                        hasUnread = true;
                    }
                }
                if (!hasUnread) {
                    EventBus.getDefault().post(new AllReadEvent());
                }
            }

            pagination = refer.pagination;
            // Page 1 replaces the whole list and ends the pull-to-refresh spinner; any later page
            // is appended.
            if (pagination != null && pagination.pageCurrent == 1) {
                // 刷新
                adapter.removeAllItems();
                listView.onFinishLoading(true, refer.articles);
                refreshLayout.setRefreshing(false);
            } else {
                listView.onFinishLoading(true, refer.articles);
            }
            // Reaching the last page turns paging off so scrolling to the bottom does not ask for
            // more.
            if (pagination.pageCurrent == pagination.pageAll) {
                listView.setHasMoreItems(false);
            }

            adapter.notifyDataSetChanged();
            // Records the update time that onResume checks against its stale limit.
            UpdateTimestamps.markUpdated("last_update_message_time");
            if (refer.pagination.pageCurrent == refer.pagination.pageAll) {
                listView.onFinishLoading(false, null);
            }
        }
    }

    private class ReadCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Only redraws on success; the read flag was already set locally in markRead.
            adapter.notifyDataSetChanged();
        }

    }
}
