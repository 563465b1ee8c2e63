/*
 * A Robolectric test with native graphics that opens a 40 by 20 PNG in MainActivity as a gallery
 * view and checks the size of the decoded drawable. It then picks "Rotate to right" from the popup
 * of the first thumbnail and checks that width and height have swapped. Waits use settle, which
 * advances the main looper and real time together, so both posted and background work get time.
 * Views are looked up with two recursive tree searches, one by type and one by shown text.
 */
package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvazo.fsexplorer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.panpf.sketch.SketchImageView;

/**
 * The gallery from the app's start: an image the test made is opened "with" the app (the intent
 * GalleryActivity hands on), the gallery page shows the decoded image, and "rotate to right" turns it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {

    private static void settle(long millis) throws Exception {
        // A real-time deadline: settle(300) makes about 15 passes of 20 ms real sleep each,
        // advancing the looper clock by 50 ms per pass, about 750 ms in all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the clock moves too: menu buttons drop clicks within 500 ms of the last one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives threads outside the main looper time to finish their work.
            Thread.sleep(20);
        }
    }

    @Test
    public void showsAndRotatesTheOpenedImage() throws Exception {
        // A fixed ANDROID_ID is stored before the activity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        File storage = ShadowEnvironment.addExternalDir("storage");
        // The added directory is reported as mounted, so storage counts as usable.
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // Grants the storage permissions before the activity starts, so checks for them succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
        dir.mkdirs();
        File image = new File(dir, "wide.png");
        // Wider than tall, so a quarter turn shows as width and height changing places.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // as GalleryActivity hands an "Open with" of the image on to MainActivity
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.setDataAndType(android.net.Uri.fromFile(image), "image/png");
        // This extra picks the gallery viewer for the opened file.
        intent.putExtra("fs-intent-type", app.model.ViewerType.GALLERY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Two seconds for the image to load before the fragment is inspected.
        settle(2000);

        Fragment fragment = activity.getFragment();
        // The message shows which fragment was there instead.
        assertTrue(String.valueOf(fragment), fragment instanceof GalleryFragment);
        SketchImageView imageView = find(fragment.getView(), SketchImageView.class);
        assertNotNull(imageView);
        Drawable shown = imageView.getDrawable();
        assertNotNull(shown);
        assertEquals(40, shown.getIntrinsicWidth());
        assertEquals(20, shown.getIntrinsicHeight());

        activity.getThumbnail(0).performClick();
        settle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View entry = findText(popup.getContentView(), "Rotate to right");
        assertNotNull(entry);
        // Climbs from the matched text to its first clickable ancestor, since the click may be
        // handled by the row rather than by the label; the climb stops at the root.
        while (!entry.isClickable() && entry.getParent() instanceof View) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        settle(300);

        assertEquals(90, imageView.getZoomer().l());
        // After the turn, 40 by 20 becomes 20 by 40.
        assertEquals(20, imageView.getDrawable().getIntrinsicWidth());
        assertEquals(40, imageView.getDrawable().getIntrinsicHeight());
    }

    /**
     * A depth-first search that checks a view before its children and returns the first match, the
     * root included, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // contentEquals compares the text's characters, so styled text such as a Spanned matches
        // too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
