/*
 * Shows one forum user's profile. One static start overload puts the whole User into the Intent as
 * Gson JSON (mode 1); the other puts only its id (mode 0). onCreate reads the same keys back, from
 * the Intent on a fresh start or from the saved Bundle on a restore. bindUser then fills the
 * header views and the detail list. A getUserInfo request is always sent with a UserInfoCallback
 * built on this activity. onSaveInstanceState writes mode 1 whenever user holds an object, so the
 * restored activity gets that object rather than only the id.
 */
package cn.galmevex.bbs.app.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.SDK.model.User;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.net.ApiClient;
import cn.galmevex.bbs.app.page.mail.MailActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class UserActivity extends BaseActivity {

    /**
     * Key for the start mode: 0 means only USER_ID is present, 1 means USER holds the serialized
     * User; onCreate sends any value other than 0 to the User branch.
     */
    private static final String START_MODE = "start_mode";
    private static final String USER_ID = "uid";
    private static final String USER = "user";

    /**
     * The User is turned into a JSON String for the Intent; onCreate parses it back with Gson and
     * takes uid from the parsed object.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(START_MODE, 1);
        intent.putExtra(USER, new Gson().toJson(user));
        context.startActivity(intent);
    }

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(START_MODE, 0);
        intent.putExtra(USER_ID, uid);
        context.startActivity(intent);
    }

    private UserViewHolder views;
    private String uid;
    User user;

    /**
     * Gender code "m" and "f" each get their own primary color and anything else gets the default.
     * color holds a resource id, so the cover takes it directly, while the status bar needs
     * ContextCompat to resolve it to an ARGB value; the status bar color call exists only from
     * Lollipop on.
     */
    private void applyGenderTheme(String gender) {
        int color;
        switch (gender) {
            case "m":
                color = R.color.colorPrimaryBOY;
                break;
            case "f":
                color = R.color.colorPrimaryGIRL;
                break;
            default:
                color = R.color.colorPrimaryDefault;
        }

        if (views != null && views.cover != null) {
            views.cover.setBackgroundResource(color);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, color));
        }
    }

    /**
     * Does nothing while user is null, which is the case right after a uid-only start. Both avatar
     * views load the same face URL, and a new adapter and click listener replace any earlier ones,
     * so calling it again re-binds everything.
     */
    final void bindUser() {
        if (user != null) {
            Glide.with(this).load(user.getFace_url()).into(views.avatar);
            Glide.with(this).load(user.getFace_url()).into(views.avatarExpanded);
            views.userName.setText(user.getUser_name());
            views.postCount.setText(String.valueOf(user.getPost_count()));
            views.score.setText(user.getScore());
            views.life.setText(String.valueOf(user.getLife()));
            applyGenderTheme(user.getGender());
            UserDetailAdapter adapter = new UserDetailAdapter(context, user);
            views.detailList.setAdapter(adapter);
            views.detailList.setOnItemClickListener(new DetailItemClickListener(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // A null Bundle means a fresh start, so the mode comes from the Intent; otherwise it comes
        // from what onSaveInstanceState wrote, which may differ from the original Intent.
        if (savedInstanceState == null) {
            if (getIntent().getIntExtra(START_MODE, -1) == 0) {
                uid = getIntent().getStringExtra(USER_ID);
            } else {
                String userStr = getIntent().getStringExtra(USER);
                user = new Gson().fromJson(userStr, User.class);
                uid = user.getId();
            }
        } else {
            if (savedInstanceState.getInt(START_MODE, -1) == 0) {
                uid = savedInstanceState.getString(USER_ID);
            } else {
                String userStr = savedInstanceState.getString(USER);
                user = new Gson().fromJson(userStr, User.class);
                uid = user.getId();
            }
        }

        initToolbar();
        enableHomeAsUp();
        applyStatusBarPadding(toolbar);
        setToolbarTitleColor(-1);
        // Color 0 is fully transparent, so the content root does not paint over what lies behind
        // it.
        findViewById(R.id.content).setBackgroundColor(0);
        // The title shows the uid, the one value known in both start modes.
        setToolbarTitle(uid);

        // Every holder field must be assigned before bindUser runs, because bindUser writes into
        // them without checking for null.
        views = new UserViewHolder(this);
        views.avatar = (ImageView) findViewById(R.id.header);
        views.avatarExpanded = (ImageView) findViewById(R.id.header_expanded);
        views.cover = (ImageView) findViewById(R.id.cover);
        views.userName = (TextView) findViewById(R.id.user_id);
        views.life = (TextView) findViewById(R.id.user_score);
        views.postCount = (TextView) findViewById(R.id.user_article_count);
        views.score = (TextView) findViewById(R.id.user_constellation);

        views.detailList = (ListView) findViewById(R.id.detail_list);
        bindUser();
        // Sent even when the User came from the Intent, so the profile is requested by uid every
        // time the activity is created, including after a restore.
        ApiClient.getInstance().getUserInfo(uid, new UserInfoCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // user can still be null here when the activity was started with only a uid.
        if (item.getItemId() == R.id.user_mail) {
            MailActivity.startMessage(context, user);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads START_MODE from this Bundle to choose between USER and USER_ID, so the
        // mode written must match the key that is filled.
        if (user != null) {
            outState.putInt(START_MODE, 1);
            outState.putString(USER, new Gson().toJson(user));
        } else {
            outState.putInt(START_MODE, 0);
            outState.putString(USER_ID, uid);
        }
        super.onSaveInstanceState(outState);
    }
}
