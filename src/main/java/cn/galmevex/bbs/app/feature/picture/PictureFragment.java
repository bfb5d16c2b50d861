/*
 * Displays one image in a zoomable PhotoView, loaded with Glide from the URL in the fragment
 * arguments, and offers to save it on long press. onAttach stores the host activity, onCreate
 * reads the URL and extension, and onCreateView builds the views and dialogs and then starts the
 * load. ImageTarget switches between the progress, retry and image states, and it installs the
 * long-press handler only once the image is ready. Saving first checks storage permission, then
 * downloads the image through ImageSaver, and SaveCallback reports the result.
 */
package cn.galmevex.bbs.app.feature.picture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.component.PermissionActivity;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.app.ui.dialog.ProgressDialog;
import cn.galmevex.bbs.common.util.ImageSaver;
import cn.galmevex.bbs.net.response.ApiException;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.Date;

public class PictureFragment extends Fragment {
    private BaseActivity activity;
    private PhotoView photoView;
    private View retryView;
    private View progressView;
    private MessageDialog saveDialog;
    private androidx.appcompat.app.AlertDialog progressDialog;
    private View.OnClickListener clickListener;
    private String imageUrl;
    private String imageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_picture_fragment, container, false);
        progressView = view.findViewById(R.id.progress);
        retryView = view.findViewById(R.id.retry_layout);
        photoView = view.findViewById(R.id.image);

        // Uses activity, so onAttach(Context) must already have run.
        saveDialog = new MessageDialog(activity)
                .setMessage("你想保存这张图片吗？")
                .setNegativeText("取消")
                .setPositiveButton("保存", this::onSaveClick);

        progressDialog = new ProgressDialog(activity);

        // Must run after the views are found, because the target and click handler use photoView,
        // progressView and retryView.
        loadImage();
        return view;
    }

    private void loadImage() {
        ImageTarget target = new ImageTarget(photoView);
        com.bumptech.glide.Glide.with(activity).load(imageUrl).into(target);
        // Set before loading finishes, so a tap while the image is still loading is forwarded too.
        photoView.setOnClickListener(this::onImageClick);
    }

    private void saveImage() {
        PermissionActivity.PermissionCallback callback = new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                progressDialog.show();
                // The saved file is named by seconds since the epoch plus the extension. For
                // example, a time of 1000 with ".png" gives "1000.png".
                long time = new Date().getTime() / 1000L;

                ImageSaver.create(activity)
                        .downloadImage(imageUrl, time + imageType, new SaveCallback());
            }

            @Override
            public void onDenied() {
                activity.showToast(activity.getString(R.string.need_storage_permission));
            }
        };

        // If permission is already held, the save starts at once. Otherwise PermissionActivity
        // asks for it and reports back through the same callback.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionActivity.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    callback);
        } else {
            callback.onGranted();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a PictureActivity, even though the field is typed as
        // BaseActivity.
        this.activity = (PictureActivity) context;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, imageUrl and imageType stay null.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image_url");
            imageType = getArguments().getString("image_type");
        }
    }

    private void onImageClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
    }

    private void onSaveClick(View v) {
        saveImage();
    }

    private class ImageTarget extends com.bumptech.glide.request.target.DrawableImageViewTarget {
        ImageTarget(ImageView view) {
            super(view);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // On failure the spinner is replaced by the retry view, and tapping that view starts
            // the load again.
            retryView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            retryView.setOnClickListener(this::onRetryClick);
        }

        @Override
        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
            super.onResourceReady(resource, glideAnimation);
            progressView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            // The long-press save option is only attached after a successful load, so the dialog
            // is not offered for a missing image.
            photoView.setOnClickListener(this::onImageClick);
            photoView.setOnLongClickListener(this::onImageLongClick);
        }

        private void onRetryClick(View v) {
            // Switches back to the spinner and calls loadImage, which starts a new Glide request
            // with a new target.
            retryView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            loadImage();
        }

        private boolean onImageLongClick(View v) {
            saveDialog.show();
            return true;
        }

        private void onImageClick(View view) {
            if (clickListener != null)
                clickListener.onClick(view);
        }
    }

    private class SaveCallback implements ImageSaver.SaveCallback {
        @Override
        public void onError(ApiException e) {
            // Both outcomes close the progress dialog before showing the message, so it never
            // stays on screen after a save attempt.
            progressDialog.dismiss();
            activity.showToastError(e);
        }

        @Override
        public void onSuccess(String result) {
            progressDialog.dismiss();
            activity.showToast(result);
        }
    }
}
