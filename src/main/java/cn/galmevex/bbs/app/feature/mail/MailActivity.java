/*
 * Composes and sends a site mail in one of two modes, chosen from intent extras in onCreate:
 * feedback mode (the "Feedback" extra) or a message to the user whose id is in the "user" extra.
 * onCreate binds the content, recipient and title inputs and then sets up the screen for the mode.
 * The send menu item shows the inherited loadingDialog and enqueues ApiClient.mail().send with a
 * callback. Both callbacks dismiss that dialog; on success they toast and close the screen.
 */
package cn.galmevex.bbs.app.feature.mail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

public class MailActivity extends BaseActivity {

    /**
     * Feedback is sent to the first entry.
     */
    String[] feedbackReceivers = {"devteam01", "devteam02"};
    EditText contentInput;
    private EditText recipientInput;
    private EditText titleInput;
    /**
     * Read once in onCreate; it decides the screen setup, and at send time the receiver, the
     * subject, the appended app info and the callback class.
     */
    private boolean isFeedback;
    /**
     * User id from the "user" extra; null when the screen was opened through the feedback
     * start(Context).
     */
    private String recipientUser;

    public static void start(Context context) {
        Intent intent = new Intent(context, MailActivity.class);
        intent.putExtra("Feedback", true);
        context.startActivity(intent);
    }

    /**
     * Passes only the user's id and no "Feedback" extra, so isFeedback reads as false and message
     * mode is used.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, MailActivity.class);
        intent.putExtra("user", user.id);
        context.startActivity(intent);
    }

    /**
     * The recipient is already filled from the intent, so focus skips to the title.
     */
    private void setupMessageMode() {
        recipientInput.setText(recipientUser);
        setTitle("站内信");
        titleInput.requestFocus();
    }

    /**
     * The receiver is fixed in this mode, so the recipient row is hidden and typing starts in the
     * content.
     */
    private void setupFeedbackMode() {
        setTitle("意见反馈");
        findViewById(R.id.row_recipient).setVisibility(View.GONE);
        contentInput.requestFocus();
    }

    // Version and device details appended to feedback mails
    private String buildAppInfo() {
        // If the package lookup fails, both values stay null and the string shows "Version: null
        // Build null". With version "2.0" and code 20 the tail reads "Version: 2.0 Build 20,
        // <model>, <release>".
        String versionCode = null;
        String versionName = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode + "";
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String model = Build.MODEL;
        String sdkVersion = Build.VERSION.RELEASE;
        return "\n\n--\nVersion: " + versionName + " Build " + versionCode + ", " + model + ", " + sdkVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail);

        initViews();

        // The inputs must be bound before the setup methods below run, because those methods use
        // them.
        contentInput = (EditText) findViewById(R.id.mail_content);
        recipientInput = (EditText) findViewById(R.id.mail_recipient);
        titleInput = (EditText) findViewById(R.id.mail_title);

        isFeedback = getIntent().getBooleanExtra("Feedback", false);
        recipientUser = getIntent().getStringExtra("user");

        if (isFeedback) {
            setupFeedbackMode();
        } else {
            setupMessageMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Home finishes the screen but doesn't return, so the call still reaches super.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_send_mail) {
            // The dialog is dismissed only by the callbacks, on success or on failure.
            loadingDialog.show();
            String mailContent = contentInput.getText().toString();
            String mainTitle = titleInput.getText().toString();
            // In feedback mode the typed title is ignored and a fixed subject is used.
            if (isFeedback) {
                ApiClient.enqueue(ApiClient.mail().send(feedbackReceivers[0],
                        "「北邮人论坛Android客户端」Feedback",
                        mailContent + buildAppInfo()), new FeedbackSendCallback());
            } else {
                ApiClient.enqueue(ApiClient.mail().send(recipientInput.getText().toString(),
                        mainTitle,
                        mailContent), new MailSendCallback());
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * On failure the screen stays, with what was typed, and shows the server's error.
     */
    private class MailSendCallback implements ApiClient.ApiCallback {
        /**
         * Toast text shown on success; FeedbackSendCallback replaces it in its constructor.
         */
        String sentMessage = "发送成功";

        @Override
        public void onFailure(ApiException e) {
            loadingDialog.dismiss();
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            loadingDialog.dismiss();
            showToast(sentMessage);
            finish();
        }
    }

    /**
     * Same failure and success handling as the parent; only the success toast text differs.
     */
    private class FeedbackSendCallback extends MailSendCallback {
        FeedbackSendCallback() {
            sentMessage = "反馈成功，谢谢！";
        }
    }
}
