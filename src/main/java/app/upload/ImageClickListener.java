/*
 * On a tap, shows a short toast on the Show_Image screen and switches its window to fullscreen by
 * hiding the status and navigation bars.
 */
package app.upload;

import android.view.View;
import android.widget.Toast;

import com.soltavan.ExtraItems.Show_Image;

public class ImageClickListener implements View.OnClickListener {
    public final Show_Image image;

    public ImageClickListener(Show_Image image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(image, "Image Clicked", Toast.LENGTH_SHORT).show();
        // Hide both the navigation bar and the status bar.
        image.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
