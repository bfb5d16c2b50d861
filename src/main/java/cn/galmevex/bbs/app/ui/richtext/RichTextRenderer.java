/*
 * Turns a RichText post into views inside a LinearLayout: fillLayout walks contentSequence,
 * inflating a text block for each 0 entry and an image block for any other value. Each text block
 * is parsed from HTML, its URL spans are rewrapped to go through urlClickListener, @mentions
 * become user links and [em..] codes become animated GIF image spans, in that order, because
 * renderEmoticons is the step that finally sets the text. Clicks on these spans reach them through
 * LinkTouchListener rather than through a movement method. Image blocks either load the picture
 * with Glide or show an attachment icon whose AttachmentClickListener confirms a download or opens
 * the URL in another app.
 */
package cn.galmevex.bbs.app.ui.richtext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.component.PermissionActivity;
import cn.galmevex.bbs.app.component.UriActivity;
import cn.galmevex.bbs.app.feature.picture.PictureActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.app.util.DownloadHelper;
import cn.galmevex.bbs.common.util.ViewUtils;
import cn.galmevex.bbs.net.model.RichText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 富文本内容的渲染工具
 */

class RichTextRenderer {
    /**
     * Opens every wrapped link from the screen that shows it.
     */
    private static ClickableLinkSpan.LinkClickListener urlClickListener = new ClickableLinkSpan
            .LinkClickListener() {
        @Override
        public void onLinkClick(View widget, String url) {
            // One shared instance serves every span built by wrapUrlSpans; it takes the context
            // from the tapped view, so it holds no activity itself.
            UriActivity.start(widget.getContext(), url);
        }
    };

    /**
     * 解析 @ 并添加跳转链接
     */
    private static void linkifyMentions(final Context context, Spanned html, SpannableString ss) {
        // Matches @, a letter and 1 to 11 more letters or digits, followed by a space, newline or
        // end of text, and the span also covers that trailing character. For "@ab hi" group 1 is
        // "ab" and the span covers offsets 0 to 4. A one-character name does not match, and
        // neither does "@abcd," because a comma follows.
        final Pattern pattern = Pattern.compile("@([a-zA-Z][a-zA-Z0-9]{1,11})( |\n|$)");
        // Matching runs on html while spans go on ss; the offsets line up only because fillLayout
        // builds ss from this same html text.
        final Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            // Final so the anonymous span can capture it; each match gets its own span and so its
            // own user id.
            final String name = matcher.group(1);
            NoUnderlineClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Uses the captured context, which in fillLayout is the activity, not the
                    // tapped view's context.
                    UserActivity.startWithUid(context, name);
                }
            };
            ss.setSpan(clickableSpan, matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 解析 Gif 表情
     */
    @SuppressLint("ClickableViewAccessibility")
    private static void renderEmoticons(final Context context, final TextView contentTextView,
            SpannableString content) {
        // One missing or unreadable asset throws out of the whole loop, so later codes stay plain
        // text, yet the catch falls through and the text is still set below.
        try {
            // Group 1 names the asset file, so "[ema12]" loads ems/ema12.gif from the app assets.
            final Pattern emotionPattern = Pattern.compile("\\[(em[a-c]?[0-9]{0,2})]");
            final Matcher emotionMatcher = emotionPattern.matcher(content);
            while (emotionMatcher.find()) {
                GifDrawable emotionGif = new GifDrawable(context.getAssets(),
                        "ems/" + emotionMatcher.group(1) + ".gif");
                // 解析表情大小
                char emotionType = emotionMatcher.group(1).charAt(2);
                // The third character of the code picks the size: "ema12" has 'a' there and gets
                // 32 dp, while "em05" has a digit there and keeps 16 dp.
                int emotionSizeDp = 16;
                if (emotionType == 'a' || emotionType == 'b' || emotionType == 'c') {
                    emotionSizeDp = 32;
                }
                int emotionSizePx = ViewUtils.dpToPx(context, emotionSizeDp);
                // ImageSpan sizes and draws the drawable by its bounds, so they must be set; here
                // a square of the converted pixel size.
                emotionGif.setBounds(0, 0, emotionSizePx, emotionSizePx);
                // Without this callback the GIF's frame changes would not repaint the TextView, so
                // the emoticon would not animate.
                emotionGif.setCallback(new TextViewDrawableCallback(contentTextView));
                content.setSpan(new ImageSpan(emotionGif, DynamicDrawableSpan.ALIGN_BASELINE),
                        emotionMatcher.start(), emotionMatcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IOException e) {
            Log.e("ArticleAdapter", "Gif 表情解析失败！");
        }

        // Setting the text here means every other span must already be on content; fillLayout runs
        // the other two helpers first for this reason.
        contentTextView.setText(content);
        // 由触摸监听分发 ClickableSpan 的点击
        contentTextView.setOnTouchListener(new LinkTouchListener());
    }

    /**
     * 为传入的 URLSpan 添加点击事件并使用回调处理
     */
    private static void wrapUrlSpans(SpannableString content) {
        int contentLen = content.length();
        // Html.fromHtml yields a URLSpan per link; each is swapped for a ClickableLinkSpan over
        // the same range with the same flags, so taps go to urlClickListener.
        URLSpan oldSpans[] = content.getSpans(0, contentLen, URLSpan.class);
        for (URLSpan oldSpan : oldSpans) {
            int start = content.getSpanStart(oldSpan);
            int end = content.getSpanEnd(oldSpan);
            int flags = content.getSpanFlags(oldSpan);
            String url = oldSpan.getURL();
            ClickableLinkSpan newSpan = new ClickableLinkSpan(url, urlClickListener);
            // The old span must go, because URLSpan is itself a ClickableSpan and
            // LinkTouchListener only clicks the first span it finds at an offset.
            content.removeSpan(oldSpan);
            content.setSpan(newSpan, start, end, flags);
        }
    }

    /**
     * index is a position in richText.images, which also counts attachment entries, so it matches
     * the list handed to the viewer.
     */
    private static void openPicture(BaseActivity activity, RichText richText, int index,
            View view) {
        PictureActivity.start(activity, richText.images, index);
    }

    /**
     * 按 contentSequence 的顺序将文本内容和图片填充到同一个 LinearLayout 中
     */
    static void fillLayout(BaseActivity activity, RichText richText, LinearLayout layout,
            int pictureTextLayoutId, int pictureImageLayoutId) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        // textBlockId indexes contents and imageId indexes images, each advancing only on its own
        // kind of entry. contents needs at least as many items as the sequence has 0 entries, and
        // images as many as its other entries, or get() throws. For [0, 1, 0] the blocks are
        // contents[0], images[0], contents[1].
        int textBlockId = 0;
        int imageId = 0;

        for (int i = 0; i < richText.contentSequence.size(); ++i) {
            if (richText.contentSequence.get(i) == 0) {
                // Inflated without attaching and then added, so each block goes after any children
                // the layout already holds.
                View textBlockRoot = inflater.inflate(pictureTextLayoutId, layout, false);
                layout.addView(textBlockRoot);
                // The text block layout must contain a TextView with id text.
                TextView contentTextView = textBlockRoot.findViewById(R.id.text);

                Spanned html = Html.fromHtml(richText.contents.get(textBlockId));
                SpannableString contentFormatted = new SpannableString(html);
                RichTextRenderer.wrapUrlSpans(contentFormatted);
                RichTextRenderer.linkifyMentions(activity, html, contentFormatted);
                renderEmoticons(activity, contentTextView, contentFormatted);

                textBlockId++;
            } else {
                View imageBlockRoot = inflater.inflate(pictureImageLayoutId, layout, false);
                layout.addView(imageBlockRoot);
                // The image block layout must contain an ImageView with id image.
                ImageView imageView = imageBlockRoot.findViewById(R.id.image);

                RichText.Image image = richText.images.get(imageId);
                final String url = image.url;
                // Both sizes come from dimension resources and cap the loaded picture;
                // centerInside keeps its aspect ratio inside that box.
                int imageWidth = activity.getResources()
                        .getDimensionPixelSize(R.dimen.rich_text_image_width);
                int imageHeight = activity.getResources()
                        .getDimensionPixelSize(R.dimen.rich_text_image_height);

                // GIF and JPG load the remote picture. PDF to OTHER show a fixed icon and a
                // download handler. Any other type leaves the view empty and without a click
                // handler, but it still uses up an images entry.
                switch (image.type) {
                    case RichText.Image.TYPE_GIF:
                    case RichText.Image.TYPE_JPG:
                        Glide.with(activity)
                                .load(url)
                                .apply(new RequestOptions()
                                        .placeholder(R.color.grey_light)
                                        .override(imageWidth, imageHeight)
                                        .centerInside())
                                .into(imageView);
                        // A final copy is needed because the lambda cannot capture imageId, which
                        // keeps changing.
                        final int index = imageId;
                        imageView.setOnClickListener(
                                (v) -> openPicture(activity, richText, index, v));
                        break;
                    // Attachment icons get no placeholder, and each attachment type gets the same
                    // listener with its URL and entry.
                    case RichText.Image.TYPE_PDF:
                        Glide.with(activity)
                                .load(R.mipmap.pic_att_pdf)
                                .apply(new RequestOptions().override(imageWidth, imageHeight).centerInside())
                                .into(imageView);
                        imageView.setOnClickListener(new AttachmentClickListener(activity, url,
                                image));
                        break;
                    case RichText.Image.TYPE_RAR:
                        Glide.with(activity)
                                .load(R.mipmap.pic_att_rar)
                                .apply(new RequestOptions().override(imageWidth, imageHeight).centerInside())
                                .into(imageView);
                        imageView.setOnClickListener(new AttachmentClickListener(activity, url,
                                image));
                        break;
                    case RichText.Image.TYPE_ZIP:
                        Glide.with(activity)
                                .load(R.mipmap.pic_att_zip)
                                .apply(new RequestOptions().override(imageWidth, imageHeight).centerInside())
                                .into(imageView);
                        imageView.setOnClickListener(new AttachmentClickListener(activity, url,
                                image));
                        break;
                    case RichText.Image.TYPE_APK:
                        Glide.with(activity)
                                .load(R.mipmap.pic_att_apk)
                                .apply(new RequestOptions().override(imageWidth, imageHeight).centerInside())
                                .into(imageView);
                        imageView.setOnClickListener(new AttachmentClickListener(activity, url,
                                image));
                        break;
                    case RichText.Image.TYPE_OTHER:
                        Glide.with(activity)
                                .load(R.mipmap.pic_att_other)
                                .apply(new RequestOptions().override(imageWidth, imageHeight).centerInside())
                                .into(imageView);
                        imageView.setOnClickListener(new AttachmentClickListener(activity, url,
                                image));
                        break;
                }

                imageId++;
            }
        }

        View last = layout.getChildAt(layout.getChildCount() - 1);
        // An empty content sequence adds no child.
        if (last != null) {
            last.setPadding(last.getPaddingLeft(), last.getPaddingTop(), last.getPaddingRight(),
                    last.getPaddingBottom());
        }
    }

    /**
     * SR_ATT asks for confirmation and then downloads. Any other source opens http or https URLs
     * in an outside viewer and ignores other schemes.
     */
    private static class AttachmentClickListener implements View.OnClickListener {
        /**
         * State captured per image view so one click can reach both the dialog and the download.
         */
        private BaseActivity activity;
        private String fileUrl;
        private RichText.Image image;

        AttachmentClickListener(BaseActivity activity, String fileUrl, RichText.Image image) {
            this.activity = activity;
            this.fileUrl = fileUrl;
            this.image = image;
        }

        /**
         * Downloads only with storage write permission: if it is already held the granted branch
         * runs at once, otherwise PermissionActivity asks and reports to the same callback.
         */
        private void checkPermissionAndDownload() {
            PermissionActivity.PermissionCallback callback = new PermissionActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    DownloadHelper.enqueue(activity, fileUrl, image.name);
                }

                @Override
                public void onDenied() {
                    // A refusal only shows a message; the download is not retried.
                    activity.showMessage(activity.getString(R.string.need_storage_permission));
                }
            };
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionActivity.requestPermission(activity, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, callback);
            } else {
                callback.onGranted();
            }
        }

        /**
         * Takes a View so it fits setPositiveButton as a method reference.
         */
        private void onConfirmDownload(View v) {
            checkPermissionAndDownload();
        }

        @Override
        public void onClick(View v) {
            if (image.source == RichText.Image.SR_ATT) {
                new MessageDialog(activity)
                        .setMessage("确认下载附件？")
                        .setNegativeText("取消")
                        .setPositiveButton("下载", this::onConfirmDownload)
                        .show();
            } else if (fileUrl.startsWith("https://") || fileUrl.startsWith("http://")) {
                Uri uri = Uri.parse(fileUrl);
                // ACTION_VIEW lets the system pick an app that can show the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Keeps the link color but drops the underline that ClickableSpan draws by default; subclasses
     * supply only onClick, as linkifyMentions does.
     */
    private static abstract class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);    //去掉下划线
        }
    }

    // 将 Drawable 的重绘和调度交给 TextView
    private static class TextViewDrawableCallback implements Drawable.Callback {
        private final TextView textView;

        TextViewDrawableCallback(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // Each frame change repaints the whole TextView, which redraws the ImageSpan with the
            // GIF's current frame.
            this.textView.invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            this.textView.postDelayed(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            this.textView.removeCallbacks(what);
        }
    }

    /**
     * Stands in for a movement method: maps the touch point to a character offset and fires the
     * ClickableSpan there, leaving other touches to the TextView.
     */
    private static class LinkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();
            Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
            int action = event.getAction();

            // DOWN over a span is claimed too, because returning true there keeps the rest of the
            // gesture coming to this listener until UP, where the click fires.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Moves from view to layout coordinates: a touch at x 50 with 16 px of total left
                // padding and no scroll becomes 34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans that cover that offset; where spans
                // overlap, only the first is clicked.
                ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                        // performClick lets accessibility services and any click listener on the
                        // view see the tap as well.
                        v.performClick();
                    }
                    return true;
                }
            }
            // Touches away from spans and other actions such as MOVE go back to the TextView's own
            // handling.
            return false;
        }
    }
}
