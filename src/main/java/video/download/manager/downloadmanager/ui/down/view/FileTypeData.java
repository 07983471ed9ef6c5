/*
 * Static helpers for the download list: sorting and filtering rows in place, building a new
 * download row with a free file name, reading the saved list and deleting a download's files. Rows
 * are DataRow maps read through the keys "createTime", "size", "suffix" and "fileName".
 * typeNameIds and typeExtensions are parallel arrays, and the shared extensionToType cache is
 * filled from them on the first call to filterByType or removeKnownTypes. Every sort and filter
 * method changes the list passed in rather than returning a new one.
 */
package video.download.manager.downloadmanager.ui.down.view;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.DownloadService;
import video.download.manager.downloadmanager.DownloadTask;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.utils.PrefsUtils;
import video.download.manager.downloadmanager.base.AppContext;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.ResourceIds;
import video.download.manager.downloadmanager.ui.SettingAct;

public class FileTypeData {

    //类型数据
    public final static Integer[] typeNameIds = new Integer[]{
            R.string.file_type_all, R.string.file_type_img,
            R.string.file_type_video, R.string.file_type_music,
            R.string.file_type_app, R.string.file_type_doc, R.string.file_type_rar,
            R.string.file_type_other};
    /**
     * Each entry is a comma-separated list of extensions for the type at the same index, so "mp4"
     * maps to the video type name. The first and last entries are single words that also become
     * map keys. Lookups are case-sensitive: "MP4" finds no type.
     */
    public final static String[] typeExtensions = new String[]{
            "全部", "jpeg,png,jpg,psd", "mp4,avi,mkv,wmv,rmvb",
            "mp3,ape,wav,flac", "apk", "doc,docx,xls,xlsx,ppt,pptx",
            "zip,rar,7z", "其他"};

    //扩展名与 类型的对应
    public static Map<String, String> extensionToType = new HashMap<String, String>();


    /**
     * 按照创建时间排序(由小到大)
     *
     * @param rows
     */
    public static void sortByCreateTime(LinkedList<DataRow> rows) {
        // Sorts oldest first. Collections.sort is stable, so rows that compare equal keep their
        // order.
        Collections.sort(rows, new Comparator<DataRow>() {

            @Override
            public int compare(DataRow row1, DataRow row2) {
                return compareRows(row1, row2);
            }

            public int compareRows(DataRow row1, DataRow row2) {
                String createTime1 = row1.getString("createTime");
                String createTime2 = row2.getString("createTime");
                // Rows without a time go last.
                if (createTime1 == null || createTime2 == null) {
                    // For a null time against a set one this gives 1 - 0 = 1, so the null row goes
                    // after; two null times give 0.
                    return (createTime1 == null ? 1 : 0) - (createTime2 == null ? 1 : 0);
                }
                // Both times are parsed again on every comparison.
                return ObjectUtils.parseDate(createTime1)
                        .compareTo(ObjectUtils.parseDate(createTime2));
            }
        });
    }

    /**
     * 按照创建时间排序（由大到小） 最顶端 是最新的
     */
    public static void sortByCreateTimeDesc(LinkedList<DataRow> rows) {
        // Newest first; rows without a time still go last, since the null rule is not reversed.
        Collections.sort(rows, new Comparator<DataRow>() {

            @Override
            public int compare(DataRow row1, DataRow row2) {
                return compareRows(row1, row2);
            }

            public int compareRows(DataRow row1, DataRow row2) {
                String createTime1 = row1.getString("createTime");
                String createTime2 = row2.getString("createTime");
                if (createTime1 == null || createTime2 == null) {
                    return (createTime1 == null ? 1 : 0) - (createTime2 == null ? 1 : 0);
                }
                Date date1 = ObjectUtils.parseDate(createTime1);
                Date date2 = ObjectUtils.parseDate(createTime2);
                // The swapped arguments reverse the order of dates only.
                return date2.compareTo(date1);
            }
        });
    }

    /**
     * 按照大小(由大到小排序)
     *
     * @param rows
     */
    public static void sortBySizeDesc(LinkedList<DataRow> rows) {
        // Largest first, with rows lacking a size after all others.
        Collections.sort(rows, new Comparator<DataRow>() {

            @Override
            public int compare(DataRow row1, DataRow row2) {
                return compareRows(row1, row2);
            }

            public int compareRows(DataRow row1, DataRow row2) {
                Long size1 = row1.getLong("size");
                Long size2 = row2.getLong("size");
                if (size1 == null || size2 == null) {
                    return (size1 == null ? 1 : 0) - (size2 == null ? 1 : 0);
                }
                return size2.compareTo(size1);
            }
        });
    }

    /**
     * 按照大小(由小到大排序)
     *
     * @param rows
     */
    public static void sortBySize(LinkedList<DataRow> rows) {
        // Smallest first; rows lacking a size still go last.
        Collections.sort(rows, new Comparator<DataRow>() {

            @Override
            public int compare(DataRow row1, DataRow row2) {
                return compareRows(row1, row2);
            }

            public int compareRows(DataRow row1, DataRow row2) {
                Long size1 = row1.getLong("size");
                Long size2 = row2.getLong("size");
                if (size1 == null || size2 == null) {
                    return (size1 == null ? 1 : 0) - (size2 == null ? 1 : 0);
                }
                return size1.compareTo(size2);
            }
        });
    }

    /**
     * 按照后缀排序(由小到大排序)
     *
     * @param rows
     */
    public static void sortBySuffix(LinkedList<DataRow> rows) {
        // String.compareTo compares char codes, so it is case-sensitive: "Zip" sorts before "apk".
        Collections.sort(rows, new Comparator<DataRow>() {

            @Override
            public int compare(DataRow row1, DataRow row2) {
                return compareRows(row1, row2);
            }

            public int compareRows(DataRow row1, DataRow row2) {
                String suffix1 = row1.getString("suffix");
                String suffix2 = row2.getString("suffix");
                if (suffix1 == null || suffix2 == null) {
                    return (suffix1 == null ? 1 : 0) - (suffix2 == null ? 1 : 0);
                }
                return suffix1.compareTo(suffix2);
            }
        });
    }

    /**
     * 按照名称排序(由小到大排序)
     *
     * @param rows
     */
    public static void sortByFileName(LinkedList<DataRow> rows) {
        // The Collator gives locale-aware ordering instead of raw char codes; one instance is made
        // per sort and shared by every comparison.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(rows, new Comparator<DataRow>() {

            @Override
            public int compare(DataRow row1, DataRow row2) {
                return compareRows(row1, row2);
            }

            public int compareRows(DataRow row1, DataRow row2) {
                String fileName1 = row1.getString("fileName");
                String fileName2 = row2.getString("fileName");
                if (fileName1 == null || fileName2 == null) {
                    return (fileName1 == null ? 1 : 0) - (fileName2 == null ? 1 : 0);
                }
                return collator.compare(fileName1, fileName2);
            }
        });
    }

    /**
     * 过滤名称(去掉不包含的项目) 只剩下包含的
     *
     * @param rows
     * @param matchStr
     */
    public static void filterByName(LinkedList<DataRow> rows, String matchStr) {
        // Keeps rows whose name contains matchStr, case-sensitively; an empty matchStr keeps every
        // row. Rows are dropped through the iterator so the list can change during the loop.
        Iterator<DataRow> iterator = rows.iterator();
        while (iterator.hasNext()) {
            DataRow row = iterator.next();
            String fileName = row.getString("fileName");
            if (!fileName.contains(matchStr)) {
                iterator.remove();
            }
        }
    }

    /**
     * 过滤类型(去掉不属于此类型的项目) 只剩下此类型
     *
     * @param rows
     * @param type
     */
    public static void filterByType(LinkedList<DataRow> rows, String type) {
        // The cache is built once, so type names are resolved from resources with the language
        // active on that first call.
        if (extensionToType.size() == 0) {
            for (int i = 0; i < typeExtensions.length; i++) {
                String[] splits = typeExtensions[i].split(",");
                for (int j = 0; j < splits.length; j++) {
                    extensionToType.put(splits[j], AppContext.getInstance().getResources().getString(typeNameIds[i]));
                }
            }
        }
        Iterator<DataRow> iterator = rows.iterator();
        while (iterator.hasNext()) {
            DataRow row = iterator.next();
            String extension = row.getString("suffix");
            // type must be a resolved type name: passing the video name keeps a row with suffix
            // "mp4". A suffix with no entry, or a null one, maps to null, and that row is removed.
            if (!type.equals(extensionToType.get(extension))) {
                iterator.remove();
            }
        }
    }

    /**
     * 去除已经分好类型的项目，只剩下未分好类的其他分类
     *
     * @param rows
     */
    public static void removeKnownTypes(LinkedList<DataRow> rows) {
        // Same lazy cache fill as in filterByType.
        if (extensionToType.size() == 0) {
            for (int i = 0; i < typeExtensions.length; i++) {
                String[] splits = typeExtensions[i].split(",");
                for (int j = 0; j < splits.length; j++) {
                    extensionToType.put(splits[j], AppContext.getInstance().getResources().getString(typeNameIds[i]));
                }
            }
        }
        Iterator<DataRow> iterator = rows.iterator();
        while (iterator.hasNext()) {
            DataRow row = iterator.next();
            String extension = row.getString("suffix");
            // Only rows whose suffix has no entry in the cache stay, including rows with no suffix
            // at all.
            if (extensionToType.get(extension) != null) {
                iterator.remove();
            }
        }
    }

    /**
     * 根据url/存储路径创建要下载任务
     *
     * @param url
     * @param saveDir
     * @return
     */
    public static DataRow createDownloadInfo(String url, String saveDir) {
        DataRow downloadInfo = new DataRow();
        downloadInfo.put("url", url);
        // The name comes from the URL through DownloadManager; the numbering below may change it.
        String fileName = DownloadManager.getFileName(url);
        // An empty folder falls back to the default save path; a given folder gets a trailing "/"
        // so the name can be appended directly.
        if (ObjectUtils.isEmpty(saveDir)) {
            saveDir = DownloadManager.getSavePath();
        } else {
            if (!saveDir.endsWith("/")) {
                saveDir = saveDir + "/";
            }
        }
        String savePath = saveDir + fileName;

        File file = new File(savePath);
        File tmpFile = new File(savePath + ".tmp");
        int suffix = 0;
        String tmpFileName = fileName;
        // A name counts as taken if either the final file or its ".tmp" file exists. The number
        // goes before the last dot and is always built from the first name, so numbers don't pile
        // up: "a.mp4" becomes "a(1).mp4", then "a(2).mp4", and "a.tar.gz" becomes "a.tar(1).gz".
        while (file.exists() || tmpFile.exists()) {
            suffix++;
            if (tmpFileName.contains(".")) {
                tmpFileName = fileName.substring(0, fileName.lastIndexOf(".")) + "(" + suffix
                        + ")" + fileName.substring(fileName.lastIndexOf("."), fileName.length());
                file = new File(saveDir + tmpFileName);
                tmpFile = new File(saveDir + tmpFileName + ".tmp");
            } else {
                // A name without a dot gets the number at the end: "a" becomes "a(1)".
                tmpFileName = fileName + "(" + suffix + ")";
                file = new File(saveDir + tmpFileName);
                tmpFile = new File(saveDir + tmpFileName + ".tmp");
            }
        }
        fileName = tmpFileName;
        savePath = saveDir + fileName;
        downloadInfo.put("fileName", fileName);
        downloadInfo.put("saveDir", saveDir);
        downloadInfo.put("savePath", savePath);
        // The time text is what the createTime sorts parse back with ObjectUtils.parseDate.
        downloadInfo.put("createTime", ObjectUtils.formatNow());
        // The extension is taken from the final, possibly numbered, name.
        downloadInfo.put("suffix", DownloadManager.getFileExtension(fileName));
        // With network available, autoDown is the opposite of the sw_mbnet setting; with no
        // network it is always true.
        if (DownloadService.networkAvailable) {
            boolean mbNetDownloadable = !SettingAct.getBooleanSetting(ResourceIds.getIdName(R.id.sw_mbnet));
            downloadInfo.put("autoDown", mbNetDownloadable);
        } else {
            downloadInfo.put("autoDown", true);
        }
        return downloadInfo;
    }


    /**
     * 读取下载队列信息
     * @return
     */
    public static LinkedList<DataRow> loadFileList(){
        // Reads the list stored under "file_list" in the "cache_file" preferences.
        return PrefsUtils.getRowListPref("cache_file","file_list");

    }

    /**
     * 删除下载文件
     * @param savePath
     * @param fileName
     * @param url
     * @param threadCount
     */
    public static void deleteDownloadFiles(String savePath,String fileName,String url,int threadCount) {
        // Deletes the final file, then the ".tmp" file, then the part files for thread indexes 0
        // to threadCount - 1; a threadCount of zero or less skips the part files.
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        if(url!=null){
            // The task key is url followed by fileName; the task is paused between deleting the
            // final file and the temp file.
            DownloadManager.getInstance().pauseTasks(url + fileName);
        }
        File tmpFile = new File(savePath + ".tmp");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        for (int i = 0; i < threadCount; i++) {
            // Part files are looked up under the default save path, whatever folder savePath is
            // in.
            File threadFile = DownloadTask.getThreadFile(i,
                    DownloadManager.getSavePath(), fileName);
            if (threadFile.exists()) {
                threadFile.delete();
            }
        }
    }
}
