/*
 * Adapts a list of Article items into timeline cards for a paging list view, and answers date
 * queries for the hosting fragment. The items list comes from the PagingBaseAdapter parent.
 * getView binds each article's board, relative time, title, content and first image thumbnail, and
 * tints the card and the board label with the board's colour. getDateLabel turns a row's post time
 * into a day-plus-month label, and findImageUrl picks the first attachment whose name has an image
 * extension.
 */
package cn.galmevex.bbs.app.feature.main.timeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Calendar;
import java.util.Date;

public class TimelineAdapter extends com.paging.listview.PagingBaseAdapter<Article> {

    private Context context;
    /**
     * OAuth token of the account that is active when the adapter is built. It is read once, so
     * every thumbnail request from this adapter carries that same value.
     */
    private String token;

    public TimelineAdapter(Context context) {
        this.context = context;
        token = App.getInstance().getAccountManager().getActiveAccount().token;
    }

    /**
     * A null list or an out-of-range position falls back to the main_tab1 string resource, so
     * callers may pass a stale scroll position. postTime holds seconds, and multiplying by 1000L
     * turns it into milliseconds in long arithmetic before the Date is built.
     */
    public String getDateLabel(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return context.getResources().getString(R.string.main_tab1);
        } else {
            Article item = items.get(position);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(item.postTime * 1000L));
            int month = cal.get(Calendar.MONTH);
            // The day is padded to two digits and followed by the month text from formatMonth,
            // e.g. day 5 gives "05" followed by the month.
            return PostFormatter.twoDigits(cal.get(Calendar.DAY_OF_MONTH)) + PostFormatter.formatMonth(month);
        }
    }

    /**
     * Returns the URL of the first attachment whose whole name ends in a dot and an image
     * extension, or null. The (?i) flag makes only the extension case-insensitive, so "a.JPG"
     * matches while "a.jpg.txt" does not.
     */
    public String findImageUrl(Article article) {
        if (article != null && article.attachment != null) {
            for (File file : article.attachment.file) {
                if (file.name.matches(".*?\\.(?i)(gif|bmp|jpg|jpeg|png)")) {
                    return file.url;
                }
            }
        }
        return null;
    }

    public boolean isListEmpty() {
        return items.isEmpty();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_main_timeline_list_item,
                    parent, false);
            holder = new ViewHolder();

            holder.divider = convertView.findViewById(R.id.divider);
            holder.cardBackground = convertView.findViewById(R.id.card_background);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(R.id.time);
            holder.title = convertView.findViewById(R.id.title);
            holder.image = convertView.findViewById(R.id.image);
            holder.content = convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled through the view tag: a new row is inflated and gets its holder once,
        // and later calls reuse that holder. Every field below must therefore be set on each call,
        // or a recycled row would still show the previous article's data.
        Article item = items.get(position);

        holder.name.setText(item.boardDescription);
        holder.time.setText(PostFormatter.relativeTime(item.postTime));
        holder.title.setText(item.title);

        String imageUrl = findImageUrl(item);
        if (imageUrl != null) {
            holder.image.setVisibility(View.VISIBLE);
            // The thumbnail URL replaces every "/api/" segment with "/open/" and appends the
            // small-size suffix and the token, so "/api/attachment/x" becomes
            // "/open/attachment/x/small?&oauth_token=" followed by the token. The GONE branch
            // matters because a recycled row may still be showing an image.
            String thumbUrl = imageUrl.replaceAll("/api/", "/open/")
                    + "/small?&oauth_token=" + this.token;
            Glide.with(context).load(thumbUrl).apply(new RequestOptions().placeholder(R.color.grey_light)).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.content.setText(item.content);
        // The first card hides its divider with INVISIBLE, which keeps the divider's space, so
        // every row has the same layout height.
        holder.divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        // getPrimaryColor yields a colour resource id, which is resolved to an ARGB value here.
        // The name label's background in the layout must be a GradientDrawable (a shape), or the
        // cast below throws.
        int color = androidx.core.content.ContextCompat.getColor(context, ThemeHelper.getPrimaryColor(item.boardColor));
        holder.cardBackground.setBackgroundColor(color);
        GradientDrawable nameBackground = (GradientDrawable) holder.name.getBackground();
        nameBackground.setColor(color);

        return convertView;
    }

    private static class ViewHolder {
        public View divider;
        public View cardBackground;
        public ImageView icon;
        public TextView name;
        public TextView time;
        public TextView title;
        public ImageView image;
        public TextView content;
    }

}
