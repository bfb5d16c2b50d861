/*
 * Hosts the mentions-and-replies list fragment in this activity's container.
 */
package cn.galmevex.bbs.app.feature.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.notify.list.NotifyFragment;

/**
 * Mentions and replies, in NotifyFragment. NotifyService's notification asks for a page, 1 for
 * mail and 0 for the others; mail has no page here, so the one page is shown either way.
 */
public class NotifyActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // The fragment reads the theme that initViews sets, so it is added after.
        initViews();
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new NotifyFragment()).commit();
        }
    }
}
