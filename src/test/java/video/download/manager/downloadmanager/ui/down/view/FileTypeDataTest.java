/*
 * Checks the file helpers behind the download list. They pick a free file name in a folder, delete
 * a download together with its temp and per-thread files, and sort rows by size with missing sizes
 * kept last. They also read back a row list saved under the cache_file preference. Each test works
 * on real files under the download save path, or on DataRow values put and read by key.
 */
package video.download.manager.downloadmanager.ui.down.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.DownloadTask;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.utils.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileTypeDataTest {

    /**
     * Most naming checks need only the fileName entry of the row that createDownloadInfo builds.
     */
    private String nameFor(String url, String dir) {
        return FileTypeData.createDownloadInfo(url, dir).getString("fileName");
    }

    @Test
    public void aNewDownloadTakesAFreeNameInItsFolder() throws Exception {
        File dir = new File(DownloadManager.getSavePath(), "d");
        dir.mkdirs();
        // In an empty folder the URL's last segment is used as it is, and savePath joins the
        // folder path and that name.
        assertEquals("a.mp4", nameFor("http://h.com/a.mp4", dir.getPath()));
        assertEquals(dir.getPath() + "/a.mp4", FileTypeData.createDownloadInfo("http://h.com/a.mp4", dir.getPath()).getString("savePath"));
        new File(dir, "a.mp4").createNewFile();
        new File(dir, "a(1).mp4.tmp").createNewFile();
        // a.mp4 exists and a(1).mp4.tmp marks a download in progress, so both a.mp4 and a(1).mp4
        // count as taken and the next free name is a(2).mp4.
        assertEquals("a(2).mp4", nameFor("http://h.com/a.mp4", dir.getPath()));
        new File(dir, "readme").createNewFile();
        // With no dot in the name, the counter goes at the end: readme becomes readme(1).
        assertEquals("readme(1)", nameFor("http://h.com/readme", dir.getPath()));
        new File(dir, "x.tar.gz").createNewFile();
        // Only the last dot splits name from suffix, so x.tar.gz becomes x.tar(1).gz rather than
        // x(1).tar.gz.
        assertEquals("x.tar(1).gz", nameFor("http://h.com/x.tar.gz", dir.getPath()));
        // Even with a null folder the row still carries the suffix, taken after the last dot.
        assertEquals("mp4", FileTypeData.createDownloadInfo("http://h.com/b.mp4", null).getString("suffix"));
    }

    @Test
    public void deletingADownloadRemovesItsFileTempAndRangeFiles() throws Exception {
        String dir = DownloadManager.getSavePath();
        // The finished file, its .tmp file and the range files of threads 0 and 1 are all created,
        // so each one left behind fails the loop below.
        File[] files = {new File(dir, "a.mp4"), new File(dir, "a.mp4.tmp"),
                DownloadTask.getThreadFile(0, dir, "a.mp4"), DownloadTask.getThreadFile(1, dir, "a.mp4")};
        for (File file : files) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        // The thread count of 2 matches the two range files made above, so both must be removed
        // along with the file and its temp.
        FileTypeData.deleteDownloadFiles(files[0].getPath(), "a.mp4", null, 2);
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
    }

    private List<Long> sizes(LinkedList<DataRow> rows) {
        List<Long> sizes = new ArrayList<>();
        for (DataRow row : rows) {
            sizes.add(row.getLong("size"));
        }
        return sizes;
    }

    @Test
    public void rowsWithoutASizeSortLastEitherWay() {
        LinkedList<DataRow> rows = new LinkedList<>();
        for (Long size : Arrays.asList(null, 5L, null, 3L, 9L)) {
            DataRow row = new DataRow();
            if (size != null) {
                row.put("size", size);
            }
            rows.add(row);
        }
        FileTypeData.sortBySizeDesc(rows);
        // 9, 5 and 3 come first in descending order, and the two rows with no size stay at the end
        // instead of counting as zero.
        assertEquals(Arrays.asList(9L, 5L, 3L, null, null), sizes(rows));
        FileTypeData.sortBySize(rows);
        // The ascending sort also keeps the sizeless rows last rather than putting them first.
        assertEquals(Arrays.asList(3L, 5L, 9L, null, null), sizes(rows));
    }

    @Test
    public void savedRowsReadBackWithTheirValues() {
        DataRow progress = new DataRow();
        progress.put("0", 50);
        DataRow row = new DataRow();
        row.put("isComplate", true);
        // 5000000000 is above Integer.MAX_VALUE, so reading it back checks that the value survives
        // saving as a long and is not cut down to an int.
        row.put("size", 5000000000L);
        // A nested row checks that rows inside rows are saved and restored.
        row.put("rowPg", progress);
        LinkedList<DataRow> rows = new LinkedList<>();
        rows.add(row);
        PrefsUtils.putRowListPref("cache_file", "file_list", rows);

        DataRow back = FileTypeData.loadFileList().get(0);
        assertTrue(back.getBoolean("isComplate"));
        assertEquals(5000000000L, (long) back.getLong("size"));
        assertEquals(50, (int) back.getRow("rowPg").getInteger("0"));
        // For keys that were never saved, the test expects false from getBoolean and 0 from
        // getInteger, but null from getLong.
        assertFalse(back.getBoolean("isPrivate"));
        assertEquals(0, (int) back.getInteger("thread_num"));
        assertNull(back.getLong("missing"));
    }
}
