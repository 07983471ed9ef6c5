/*
 * Robolectric checks of DownLoadAct's finished-downloads tab, run against rows that look like an
 * earlier run's saved list. setUp writes four real files of distinct sizes and createTimes, stores
 * matching rows under the prefs key the activity loads from, then starts the activity and selects
 * the finished tab. The tests drive the real widgets: the pager and radio buttons, the sort popup,
 * the search box and type chips, each row's menu and buttons, and edit mode. names reads the
 * list's model order, and rowView reads the rendered child, so each check covers both the data and
 * the layout.
 */
package video.download.manager.downloadmanager.ui.down;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.ui.down.view.DownListView;
import video.download.manager.downloadmanager.utils.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 7 to 11 and 15 on the main screen, with finished downloads saved by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DownLoadActTest {
    /**
     * The activity started in setUp; screen is its decor view, where clickText looks for popup and
     * menu labels.
     */
    DownLoadAct main;
    View screen;

    /**
     * Writes size zero bytes so the file exists with exactly that length, then builds the row the
     * app keeps for a finished download. Every size and createTime in setUp differs, so each sort
     * order has exactly one outcome.
     */
    private DataRow row(String name, int size, String createTime) throws Exception {
        File file = new File(DownloadManager.getSavePath(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        DataRow row = new DataRow();
        row.put("url", "http://127.0.0.1/" + name);
        row.put("fileName", name);
        row.put("saveDir", DownloadManager.getSavePath());
        row.put("savePath", file.getPath());
        row.put("createTime", createTime);
        row.put("suffix", DownloadManager.getFileExtension(name));
        row.put("size", size);
        row.put("isComplate", true);
        return row;
    }

    @Before
    public void setUp() throws Exception {
        // The manager is a singleton whose task map outlives any one activity, so it is emptied
        // before each test.
        DownloadManager.getInstance().getTasks().clear();
        LinkedList<DataRow> rows = new LinkedList<>(Arrays.asList(
                row("b.mp4", 300, "2026-01-02 10:00:00"),
                row("a.jpg", 100, "2026-01-03 10:00:00"),
                row("c.zip", 200, "2026-01-01 10:00:00"),
                row("d.xyz", 400, "2026-01-04 10:00:00")));
        // Must come before the activity starts, because the activity reads this list when it is
        // created; the restart check in the sort test relies on the same read.
        PrefsUtils.putRowListPref("cache_file", "file_list", rows);
        main = AppHost.start(DownLoadAct.class, null);
        screen = main.getWindow().getDecorView();
        // The finished tab is page 2 of the pager, as the first test asserts.
        main.rb_downed.performClick();
        AppHost.idle();
    }

    private List<String> names(DownListView list) {
        List<String> names = new ArrayList<>();
        for (DataRow row : list.getRows()) {
            names.add(row.getString("fileName"));
        }
        return names;
    }

    /**
     * Idles first so the adapter has laid out its children. getChildAt counts header views and
     * only the views on screen, so the index is shifted past the headers, and the tall qualifier
     * keeps all four rows on screen.
     */
    private View rowView(DownListView list, int position) {
        AppHost.idle();
        ListView listView = list.getList_view();
        return listView.getChildAt(position + listView.getHeaderViewsCount());
    }

    /**
     * Opens the popup menu of the row at position and taps the item whose label is the given
     * string resource.
     */
    private void rowMenu(int position, int item) {
        rowView(main.downedList, position).findViewById(R.id.img_item_menu).performClick();
        AppHost.clickText(screen, main.getString(item));
    }

    @Test
    public void tabsSwitchByTheRadioButtonsAndBySwiping() {
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(4, main.downedList.getRows().size());
        main.rb_downpr.performClick();
        // The radio button switches the pager page at once; the swipe below checks the other
        // direction, pager to radio button.
        assertEquals(0, main.viewPager.getCurrentItem());
        // The pager scrolls there on its next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lets the scroller finish so the drag starts from page 0 at rest rather than
        // mid-animation.
        main.viewPager.computeScroll();

        long time = SystemClock.uptimeMillis();
        // A swipe to the left shows the next page.
        main.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Ten moves of 25px each take the finger from x=300 to x=50, 250px to the left within
        // 100ms, which is enough for the pager to advance one page.
        for (int step = 1; step <= 10; step++) {
            main.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 300 - step * 25, 300, 0));
        }
        main.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 50, 300, 0));
        AppHost.idle();
        assertEquals(1, main.viewPager.getCurrentItem());
        // The pager's page change is mirrored back onto the matching radio button.
        assertTrue(main.rb_downing.isChecked());
    }

    @Test
    public void theSortMenuOrdersTheRowsByEachOfItsOrders() {
        int[] orders = {R.string.sort_time_up, R.string.sort_time_down, R.string.sort_large_small,
                R.string.sort_small_large, R.string.sort_type, R.string.sort_name};
        // Expected orders traced from setUp: createTime ascending gives c,b,a,d and descending
        // reverses it; sizes 400,300,200,100 give d,b,c,a and the reverse; by suffix
        // jpg<mp4<xyz<zip gives a,b,d,c; by name a,b,c,d.
        String[][] expected = {{"c.zip", "b.mp4", "a.jpg", "d.xyz"}, {"d.xyz", "a.jpg", "b.mp4", "c.zip"},
                {"d.xyz", "b.mp4", "c.zip", "a.jpg"}, {"a.jpg", "c.zip", "b.mp4", "d.xyz"},
                {"a.jpg", "b.mp4", "d.xyz", "c.zip"}, {"a.jpg", "b.mp4", "c.zip", "d.xyz"}};
        for (int i = 0; i < orders.length; i++) {
            main.img_sort.performClick();
            AppHost.clickText(screen, main.getString(orders[i]));
            assertEquals(Arrays.asList(expected[i]), names(main.downedList));
        }
        // The order stays through a search, a sort under a search keeps the search, and a restart
        // keeps the last order.
        main.ed_file_name.setText(".");
        main.ed_file_name.setText("");
        assertEquals(Arrays.asList(expected[5]), names(main.downedList));
        // Only b.mp4 contains "b"; sorting while the filter is on must keep the filter, and
        // clearing it must show all rows in the new order.
        main.ed_file_name.setText("b");
        main.img_sort.performClick();
        AppHost.clickText(screen, main.getString(R.string.sort_time_down));
        assertEquals(Arrays.asList("b.mp4"), names(main.downedList));
        main.ed_file_name.setText("");
        assertEquals(Arrays.asList(expected[1]), names(main.downedList));
        // A second activity reads the saved list again and applies the last chosen order.
        assertEquals(Arrays.asList(expected[1]), names(AppHost.start(DownLoadAct.class, null).downedList));
    }

    @Test
    public void searchKeepsTheMatchingRowsAndTheChipsKeepTheirType() {
        main.ed_file_name.setText("b");
        assertEquals(Arrays.asList("b.mp4"), names(main.downedList));
        main.ed_file_name.setText("");
        assertEquals(4, main.downedList.getRows().size());

        // Each chip label in turn keeps only the row of its own type. The last chip keeps every
        // row, in the stored order b,a,c,d, because no sort was chosen in this test.
        String[] chips = {"视频", "图片", "压缩包", "其他", "全部"};
        String[][] expected = {{"b.mp4"}, {"a.jpg"}, {"c.zip"}, {"d.xyz"}, {"b.mp4", "a.jpg", "c.zip", "d.xyz"}};
        for (int i = 0; i < chips.length; i++) {
            AppHost.clickText(main.downedList, chips[i]);
            assertEquals(Arrays.asList(expected[i]), names(main.downedList));
        }
    }

    @Test
    public void theRowMenuSharesCopiesMovesToPrivateAndBack() {
        // Row 0 is b.mp4, so the share intent's type comes from its mp4 suffix.
        rowMenu(0, R.string.share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());

        rowMenu(0, R.string.copy_url);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/b.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Moving to the private tab takes the row out of the finished list and puts it into
        // pendingList.
        rowMenu(0, R.string.move_pr);
        assertEquals(Arrays.asList("a.jpg", "c.zip", "d.xyz"), names(main.downedList));
        assertEquals(Arrays.asList("b.mp4"), names(main.pendingList));

        main.rb_downpr.performClick();
        AppHost.idle();
        // pendingList belongs to page 0, which the radio button shows; removing the row from there
        // puts it back at the top of the finished list.
        rowView(main.pendingList, 0).findViewById(R.id.img_item_menu).performClick();
        AppHost.clickText(screen, main.getString(R.string.remove_pr));
        assertEquals(0, main.pendingList.getRows().size());
        assertEquals("b.mp4", names(main.downedList).get(0));
    }

    /**
     * Presses the positive button of the newest alert dialog, then idles so the list updates it
     * posts are applied before the asserts.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private void rename(int position, String name) {
        rowMenu(position, R.string.rename);
        // The rename dialog's content view is the EditText holding the new name.
        EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        edit.setText(name);
        confirm();
    }

    @Test
    public void theRowMenuRenamesUnlessTheNameIsTakenAndDeletesAfterTheConfirm() {
        File old = new File(main.downedList.getRows().get(0).getString("savePath"));
        // Renaming moves the file on disk as well as the row: the old path is gone and the new
        // name sits in the same folder.
        rename(0, "e.mp4");
        assertFalse(old.exists());
        assertTrue(new File(old.getParent(), "e.mp4").exists());
        assertEquals("e.mp4", names(main.downedList).get(0));

        // e.mp4 now exists, so renaming a.jpg to it fails with a toast and the row keeps its old
        // name.
        rename(1, "e.mp4");
        assertEquals(main.getString(R.string.rename_error), ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", names(main.downedList).get(1));

        // Deleting only happens after the dialog is confirmed, and it removes the file as well as
        // the row.
        rowMenu(1, R.string.delete);
        confirm();
        assertEquals(Arrays.asList("e.mp4", "c.zip", "d.xyz"), names(main.downedList));
        assertFalse(new File(old.getParent(), "a.jpg").exists());
    }

    @Test
    public void theRowOpensSharesAndDeletesItsFile() {
        View row = rowView(main.downedList, 0);
        row.findViewById(R.id.ln_file).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        // The file is handed to other apps through a content URI, not a file path, with the MIME
        // type taken from the suffix.
        assertEquals("content", open.getData().getScheme());

        row.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());

        row.findViewById(R.id.img_delete).performClick();
        confirm();
        assertEquals(3, main.downedList.getRows().size());
        assertFalse(new File(DownloadManager.getSavePath(), "b.mp4").exists());
    }

    @Test
    public void editModeChecksRowsAndDeletesTheCheckedOnes() {
        // A long press enters edit mode and shows btn_edit; in edit mode a plain click toggles the
        // row's isChecked instead of opening the file.
        rowView(main.downedList, 0).performLongClick();
        assertEquals(View.VISIBLE, main.btn_edit.getVisibility());
        rowView(main.downedList, 2).performClick();
        AppHost.idle();
        assertTrue(main.downedList.getRows().get(2).getBoolean("isChecked"));
        // Back while editing leaves edit mode and clears every check mark.
        main.onBackPressed();
        assertFalse(main.downedList.getEditMode());
        assertFalse(main.downedList.getRows().get(2).getBoolean("isChecked"));

        main.img_edit.performClick();
        AppHost.clickText(screen, main.getString(R.string.setting_edit));
        assertTrue(main.downedList.getEditMode());
        // Position 3 is d.xyz, the only row then checked, so only it and its file are deleted.
        rowView(main.downedList, 3).performClick();
        AppHost.idle();
        main.downedList.getBtn_delete().performClick();
        confirm();
        assertEquals(Arrays.asList("b.mp4", "a.jpg", "c.zip"), names(main.downedList));
        assertFalse(new File(DownloadManager.getSavePath(), "d.xyz").exists());

        main.img_edit.performClick();
        AppHost.clickText(screen, main.getString(R.string.setting_edit));
        // Check-all followed by delete empties the list.
        main.downedList.getBtn_checkall().performClick();
        main.downedList.getBtn_delete().performClick();
        confirm();
        assertEquals(0, main.downedList.getRows().size());
    }

    @Test
    public void backOutsideEditModeShowsTheExitDialogWhoseButtonCloses() {
        // Outside edit mode back does not finish the activity at once; it shows a dialog, and only
        // its exit button finishes the activity.
        main.onBackPressed();
        View exit = ShadowDialog.getLatestDialog().findViewById(R.id.button_exit);
        assertTrue(exit.isShown());
        exit.performClick();
        assertTrue(main.isFinishing());
    }
}
