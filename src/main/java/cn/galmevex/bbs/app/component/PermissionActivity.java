/*
 * Invisible relay activity that asks for one runtime permission and reports the answer through a
 * static callback. requestPermission stores the callback and starts the activity, onCreate
 * requests the permission named in the intent extra, and the result handler calls back once,
 * clears the callback and finishes.
 */
package cn.galmevex.bbs.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity {

  /**
   * One static slot shared by all requests, so a second call before the result arrives replaces
   * the first callback.
   */
  private static PermissionCallback callback;

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first result is read because exactly one permission is requested; an empty result
    // array counts as denied.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      callback.onGranted();
    } else {
      callback.onDenied();
    }
    // Drops the static reference once the callback has run.
    callback = null;
    finish();
  }

  public interface PermissionCallback {
    void onGranted();

    void onDenied();
  }

  public static void requestPermission(Context context, String permission,
      PermissionCallback permissionCallback) {
    callback = permissionCallback;
    Intent intent = new Intent(context, PermissionActivity.class);
    intent.putExtra("permission", permission);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String permission = getIntent().getStringExtra("permission");
    // The request code is not checked when the result comes back.
    ActivityCompat.requestPermissions(this, new String[] { permission }, 1024);
  }
}
