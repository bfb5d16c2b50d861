/*
 * A text button that follows or unfollows one user. bindUser stores the user and picks the label,
 * background and text colour from its isFollow and isFan flags. A click sends unfollow when
 * isFollow is set and follow otherwise, and FollowRequestCallback sets isFollow on success and
 * rebinds. The optional Callback hears when a request starts, succeeds or fails, and the list
 * screens use it for their loading dialog.
 */
package cn.galmevex.bbs.app.feature.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.util.ViewUtils;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

public class FollowButton extends AppCompatTextView {
    private User user;
    private Context context;
    private Callback callback;

    public FollowButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * All three constructors end here, so size, gravity and the click handler are the same whether
     * the view is built in code or inflated from XML. The size is 64 by 28 dp, converted to
     * pixels.
     */
    private void init() {
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setOnClickListener(clickListener);
        setHeight(ViewUtils.dpToPx(context, 28));
        setWidth(ViewUtils.dpToPx(context, 64));
    }

    /**
     * Field initialisers run right after the super constructor call and before init, so this
     * listener is already set when init registers it.
     */
    private View.OnClickListener clickListener = this::onButtonClick;

    private void onButtonClick(View view) {
        // Clicks before bindUser has stored a user do nothing.
        if (user == null)  return;
        if (callback != null) callback.onRequestStart();
        // The target is the opposite of the current state. For example, isFollow true sends
        // unfollow and targets false.
        boolean targetFollow = !user.isFollow;
        ApiClient.enqueue(user.isFollow
                        ? ApiClient.getFollowService().unfollow(user.id)
                        : ApiClient.getFollowService().follow(user.id),
                new FollowRequestCallback(targetFollow));
    }

    public void bindUser(User user) {
        // A null user hides the button and returns without changing the stored user.
        if (user == null) {
            setVisibility(GONE);
            return;
        }

        this.user = user;
        setVisibility(VISIBLE);

        int textColor;
        int drawable;
        String followText;

        // There are four states. Both flags give "互相关注", follow only gives "已关注", fan only gives
        // "→ 关注", and neither gives "+ 关注". The two followed states use the followed style with
        // dark text; the other two use the unfollow style with white text.
        if (user.isFollow && user.isFan) {
            followText = "互相关注";
            drawable = R.drawable.shape_button_followed;
            textColor = R.color.md_black_38;
        } else if (user.isFollow) {
            followText = "已关注";
            drawable = R.drawable.shape_button_followed;
            textColor = R.color.md_black_38;
        } else if (user.isFan) {
            followText = "→ 关注";
            drawable = R.drawable.shape_button_unfollow;
            textColor = R.color.md_white_87;
        } else {
            followText = "+ 关注";
            drawable = R.drawable.shape_button_unfollow;
            textColor = R.color.md_white_87;
        }

        setText(followText);
        setBackgroundResource(drawable);
        setTextColor(androidx.core.content.ContextCompat.getColor(context, textColor));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class FollowRequestCallback implements ApiClient.ApiCallback {
        /**
         * The state this request aims for. It is reported through Callback and, on success,
         * written to isFollow.
         */
        private boolean targetFollow;
        // The clicked user; the button may show another one by the time the answer comes.
        private final User clickedUser = user;

        private FollowRequestCallback(boolean targetFollow) {
            this.targetFollow = targetFollow;
        }

        @Override
        public void onFailure(ApiException e) {
            // On failure the user's flags and the button's look are left unchanged.
            if (callback != null) callback.onFollowError(targetFollow, e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // isFollow changes only after the server accepts the request, so the label follows the
            // server's answer.
            clickedUser.isFollow = targetFollow;
            bindUser(user);
            if (callback != null) callback.onFollowChanged(targetFollow);
        }
    }

    /**
     * Implemented by the list screens. onRequestStart comes from the click, and the other two
     * methods come from the request's answer.
     */
    public interface Callback {
        void onRequestStart();

        void onFollowChanged(boolean targetFollowSuccess);

        void onFollowError(boolean targetFollow, ApiException e);
    }
}
