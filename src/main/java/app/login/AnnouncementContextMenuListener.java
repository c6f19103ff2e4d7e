/*
 * Fills an announcement's long-press context menu with one item per entry of a string-array
 * resource.
 */
package app.login;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.soltavan.Announcement;
import com.soltavan.R;

public class AnnouncementContextMenuListener implements View.OnCreateContextMenuListener {
    public final Announcement announcement;

    public AnnouncementContextMenuListener(Announcement announcement){
        this.announcement = announcement;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        String[] menuItems = announcement.getResources().getStringArray(R.array.long_select_menu);
        // Each item's id and order equal its array index, so item id 0 is the first array entry, 1
        // the second, and so on.
        for (int i = 0; i<menuItems.length; i++){
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }
}
