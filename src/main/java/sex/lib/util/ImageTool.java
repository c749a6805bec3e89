package sex.lib.util;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import sex.lib.BaseActivity;

/**
 * Lets the user pick an image and hands on a local copy of it. The activity routes the result
 * here through onActivityResult.
 */
public class ImageTool {

    public static final int REQUEST_CODE = 3044;
    /**
     * Only one pick waits at a time; a second pick replaces the first callback.
     */
    private static ImageCallBack pending;

    public interface ImageCallBack {
        void onResult(String path);
    }

    public static void pickImage(BaseActivity ctx, ImageCallBack cb) {
        pending = cb;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ctx.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }

    /**
     * Copies the picked image into the cache, since the uploader and the image loader read a file.
     * Returns false for a result that isn't ImageTool's.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE)
            return false;
        ImageCallBack cb = pending;
        // Cleared before the checks, so a cancelled pick doesn't leave a stale callback.
        pending = null;
        if (cb == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return true;
        // Each pick gets its own timestamped name, with a .jpg name whatever the picked type.
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the callback is never called; a partly written file may remain.
            return true;
        }
        cb.onResult(file.getAbsolutePath());
        return true;
    }
}
