/*
 * Base AlertDialog that inflates a subclass's layout as its view while being constructed; the host
 * must be an Activity, and getLayoutId runs before subclass constructors finish, so it must not
 * read subclass fields.
 */
package cn.galmevex.bbs.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialog extends AlertDialog {
    protected Activity activity;
    protected View contentView;

    protected BaseDialog(Context host) {
        super(host, 0);
        activity = (Activity) host;
        inflateContent();
    }

    private void inflateContent() {
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setView(contentView);
    }

    protected abstract int getLayoutId();
}
