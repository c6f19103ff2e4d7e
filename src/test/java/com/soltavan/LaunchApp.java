/*
 * Starts MainActivity under Robolectric with AsyncTasks run inline, follows it to whichever screen
 * it opens next, draws that screen into a 1080x1920 picture and saves it as a PNG. It then walks
 * the view tree and prints every visible, non-empty text, so the first screen can be checked by
 * eye and by its output.
 */
package com.soltavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric as the launcher does, against the server that -Dcampus.portal
 * names, saves a picture of the first screen as target/first-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Running each AsyncTask at once on the calling thread lets the start-up requests finish
        // before the screen is drawn.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // If MainActivity hands off to another screen and finishes, the picture is taken of that
        // next screen instead.
        if (activity.isFinishing())
            activity = AppTestBase.next(activity);
        View root = activity.getWindow().getDecorView();
        // Without a real display nothing is measured or laid out, so the size is forced with
        // EXACTLY specs before layout and draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // Fails if the target directory does not exist; the stream is closed even when compress
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + ", saved target/first-screen.png");
        printTexts(root);
    }

    /**
     * Depth-first over the tree, parents before children; buttons and edit fields print too, since
     * they are TextViews.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
