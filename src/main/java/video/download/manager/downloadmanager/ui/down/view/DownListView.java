/*
 * Shows one slice of a shared list of download records (finished, in progress, or private) and
 * ties each unfinished row to a task in the download manager, which the service binder starts and
 * cancels. rowsFileCache holds every record and is written to prefs in full by saveRows after each
 * change. rows holds only the records shown here, and filterRows rebuilds it from the cache
 * according to type. While binding, the adapter registers a task and a DownTaskCallback for each
 * unfinished row; the callback writes progress, sizes and completion back into the row and its
 * views. setListAdapter must supply the binder before rows are bound, because binding and deletion
 * call it. A per-item menu dialog, an edit mode with bulk delete, a file-type filter and a native
 * ad header complete the screen.
 */
package video.download.manager.downloadmanager.ui.down.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import video.download.manager.downloadmanager.DownloadCallback;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.DownloadService;
import video.download.manager.downloadmanager.utils.DeviceUtils;
import video.download.manager.downloadmanager.utils.FileUtils;
import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.utils.PrefsUtils;
import video.download.manager.downloadmanager.utils.UiUtils;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;
import video.download.manager.downloadmanager.base.AppContext;
import video.download.manager.downloadmanager.base.BaseListAdapter;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.DebugLog;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.base.view.CustomLayout;
import video.download.manager.downloadmanager.base.view.FrameDialog;

public class DownListView extends CustomLayout {

    /**
     * The file-type chooser; initViews gives it a listener that filters rows again whenever a type
     * is picked.
     */
    @ViewInject
    FileTypeListView listViewFileType;

    @ViewInject
    ListView list_view;

    /**
     * Created in setListAdapter over the same rows list that filterRows refills, so it sees
     * changes once it is reattached or notified.
     */
    DownListAdapter adapter;

    /**
     * Menu content for the item dialog; the item menu button stores the row with setItem, and the
     * menu click handler reads it back with getItem.
     */
    SharaListView sharaListView;

    FrameDialog frameDialog;

    @ViewInject
    LinearLayout ln_tip;

    @ViewInject
    LinearLayout ln_tail;

    @ViewInject
    Button btn_checkall;

    @ViewInject
    Button btn_delete;

    /**
     * When true, binding shows check boxes and taps toggle isChecked; changeEditMode is the path
     * that also clears checks and toggles the tail bar.
     */
    Boolean editMode = false;

    /**
     * Starts and cancels tasks by key, which is the row's url followed by its fileName; set by
     * setListAdapter(IBinder) or the setter.
     */
    private DownloadService.DownloadBinder downloadBinder;

    /**
     * Created once in bindListeners and handed to the adapter, so filterRows clears and refills
     * this same instance instead of replacing it.
     */
    private LinkedList<DataRow> rows;

    /**
     * One of "downed", "downing" or "downpr"; with any other value filterRows leaves rows empty.
     */
    String type;

    /**
     * The full record list, shared with whoever passed it in; insertRow, the delete paths and
     * saveRows all act on it, including records shown by other views.
     */
    LinkedList<DataRow> rowsFileCache;

    OnTypeChangeListener onTypeChangeListener;

    OnEditModeChangeListener onEditModeChangeListener;

    /**
     * Name of the last chosen file-type filter; updateTip shows the empty tip only while this
     * equals the file_type_all string.
     */
    String fileTypeName = AppContext.getInstance().getString(R.string.select_all);

    public DownListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DownListView(Context context){
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.download_list_view;
    }


    /**
     * type is read here only once, so a later setType leaves the menu's private setting as it was.
     */
    @Override
    public void initViews() {
        sharaListView = new SharaListView(context);
        if("downpr".equals(type)) sharaListView.setInPrivate(true);
        else sharaListView.setInPrivate(false);
        frameDialog = new FrameDialog(context, sharaListView);
        // The menu's click listener is set again each time the dialog shows, and it acts on
        // whichever row setItem last stored.
        frameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                sharaListView.getListAdapter().setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, DataRow menuItem, int position, BaseListAdapter.ViewHolder holder) {
                        // The menu closes before any action runs, so the rename and delete dialogs
                        // open on their own.
                        frameDialog.dismiss();
                        final DataRow row = sharaListView.getItem();
                        String name = menuItem.getString("name");
                        // Entries are matched by their display text from resources, so the menu's
                        // item names must equal these strings.
                        if(getResources().getString(R.string.share).equals(name)){
                            String savePath = row.getString("savePath");
                            if(ObjectUtils.isNotEmpty(savePath)){
                                DeviceUtils.shareFile(view.getContext(), savePath);
                            }
                        }else if(getResources().getString(R.string.copy_url).equals(name)){
                            ObjectUtils.copyToClipboard(row.getString("url"));
                            UiUtils.showToast(getResources().getString(R.string.copyed_url));
                        }else if(getResources().getString(R.string.move_pr).equals(name)){
                            // The row leaves this view and the listener receives "downpr" so the
                            // private view can take it; the whole cache is then saved with the new
                            // flag.
                            row.put("isPrivate", true);
                            rows.remove(row);
                            if(onTypeChangeListener != null){
                                onTypeChangeListener.onTypeChanged("downpr", row);
                            }
                            refreshAdapter();
                            saveRows();
                        }else if(getResources().getString(R.string.remove_pr).equals(name)){
                            // Leaving private sends the row to "downed" or "downing" according to
                            // isComplate, the same split that filterRows uses.
                            row.put("isPrivate", false);
                            rows.remove(row);
                            if(onTypeChangeListener != null){
                                if(row.getBoolean("isComplate")){
                                    onTypeChangeListener.onTypeChanged("downed", row);
                                }else{
                                    onTypeChangeListener.onTypeChanged("downing", row);
                                }
                            }
                            refreshAdapter();
                            saveRows();
                        }else if(getResources().getString(R.string.rename).equals(name)){
                            // The field starts with the current name, and the new file stays in
                            // the old file's parent directory.
                            final EditText nameEdit=new EditText(getContext());
                            final String oldName = row.getString("fileName");
                            final String oldPath = row.getString("savePath");
                            nameEdit.setText(oldName);
                            UiUtils.createEditDialog(
                                    getContext(),
                                    getContext().getString(R.string.rename),
                                    nameEdit,
                                    getContext().getString(R.string.sure),
                                    getContext().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String newName = ""+nameEdit.getText();
                                            File file = new File(oldPath);
                                            String newPath = file.getParent()+"/"+newName;
                                            File newFile = new File(newPath);
                                            // An unchanged name does nothing. An existing target
                                            // or a failed rename shows an error and leaves the row
                                            // as it is.
                                            if(!oldName.equals(newName)){
                                                if(newFile.exists()){
                                                    UiUtils.showToast(getContext().getString(R.string.rename_error));
                                                }else if(!file.renameTo(newFile)){
                                                    UiUtils.showToast(getContext().getString(R.string.rename_error));
                                                }else{
                                                    // The row starts again under the new name.
                                                    dropTask(row.getString("url") + oldName);
                                                    row.put("fileName", newName);
                                                    row.put("savePath", newPath);
                                                    refreshAdapter();
                                                    saveRows();
                                                }
                                            }
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }
                            ).show();
                        }else if(getContext().getString(R.string.delete).equals(name)){
                            // Delete goes through the same confirmation as the item's delete icon.
                            confirmDelete(row);
                        }
                    }
                });
            }
        });

        // The filter always starts from a fresh filterRows over the cache, so picking a new type
        // undoes the previous one: "all" keeps every row, "other" removes rows of known types, and
        // any other name keeps only that type.
        listViewFileType.setOnFileTypeChecked(new FileTypeListView.OnFileTypeCheckedListener() {
            @Override
            public void onChecked(DataRow row) {
                String name = row.getString("name");
                inflateContent();
                // Set before refreshAdapter so that updateTip, called from it, sees the new filter
                // name.
                fileTypeName = name;
                if(!getResources().getString(R.string.file_type_all).equals(name)){
                    if(getResources().getString(R.string.file_type_other).equals(name)){
                        FileTypeData.removeKnownTypes(rows);
                    }else{
                        FileTypeData.filterByType(rows, name);
                    }
                }
                refreshAdapter();
            }
        });
    }

    @Override
    protected void bindListeners() {
        // The @ViewInject fields are null until this runs, so the listeners below have to come
        // after it.
        ViewInjector.injectView(this);
        // This instance is the one the adapter later wraps and the one filterRows refills.
        rows = new LinkedList<DataRow>();

        btn_checkall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all marks only the rows shown now, not the whole cache, then reattaches
                // the adapter to redraw them.
                for(int i = 0; i< rows.size(); i++){
                    DataRow item = rows.get(i);
                    item.put("isChecked", true);
                }
                refreshAdapter();
            }
        });

        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteChecked();
            }
        });
        // The header goes in here, before setListAdapter sets any adapter, since ListView handles
        // headers added before setAdapter on all API levels.
        addAdHeader();
    }

    /**
     * The adapter wraps rows, then the binder is kept for task start and cancel calls; updateTip
     * then reflects the current rows.
     */
    public void setListAdapter(IBinder service){
        adapter = new DownListAdapter(getContext(), rows, R.layout.download_list_item);
        list_view.setAdapter(adapter);
        this.downloadBinder = (DownloadService.DownloadBinder)service;
        updateTip();
    }

    /**
     * Filters again from the cache for the current type, then reattaches the adapter; setAdapter
     * makes the ListView bind every visible item again, which registers each unfinished row's task
     * anew.
     */
    public void inflateContent() {
        filterRows(type, rowsFileCache);
        if(adapter != null){
            DebugLog.logInfo("============refresh==========="+adapter.getItems());
            list_view.setAdapter(adapter);
        }
    }

    /**
     * Reattaching instead of notifying rebuilds every visible item, so each bind issues its start
     * or cancel again based on autoDown.
     */
    public void refreshAdapter(){
        if(adapter != null){
            list_view.setAdapter(adapter);
        }
        updateTip();
    }

    /**
     * The tip shows only when nothing is listed and no type filter is active, so an empty filtered
     * result does not show the empty-list tip.
     */
    public void updateTip(){
        if(getRows().size() == 0 && getResources().getString(R.string.file_type_all).equals(fileTypeName)){
            ln_tip.setVisibility(View.VISIBLE);
        }else{
            ln_tip.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the tip again when focus returns to the window, for example after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateTip();
    }

    /**
     * Returns the rows list itself after refilling it, not a copy.
     */
    public LinkedList<DataRow> getFileFromCache() {
        return filterRows(type, rowsFileCache);
    }

    /**
     * Stores type and cache, then refills rows. A record with isComplate true and isPrivate false
     * shows only under "downed"; one with isPrivate true shows only under "downpr", whether
     * finished or not. fileCache must not be null for the three known types, since the loops
     * iterate it.
     */
    public LinkedList<DataRow> filterRows(String type, LinkedList<DataRow> fileCache){
        this.type = type;
        this.rowsFileCache = fileCache;
        rows.clear();

        if ("downed".equals(type)) {
            for (final DataRow row : fileCache) {
                if (row.getBoolean("isComplate") && !row.getBoolean("isPrivate")) {
                    rows.add(row);
                }
            }
        }else if ("downing".equals(type)) {
            for (final DataRow row : fileCache) {
                if (!row.getBoolean("isComplate") && !row.getBoolean("isPrivate")) {
                    rows.add(row);
                }
            }
        }else if ("downpr".equals(type)) {
            for (final DataRow row : fileCache) {
                if (row.getBoolean("isPrivate")) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * The duplicate check scans the whole cache by url, not just this view; on confirm a second
     * record with the same url is inserted, and cancel only refreshes.
     */
    public void addDownload(final DataRow row) {
        final String url = row.getString("url");
        if(containsUrl(rowsFileCache, url)){
            UiUtils.createConfirmDialog(
                    getContext(),
                    getContext().getString(R.string.prompt),
                    getContext().getString(R.string.tast_exist),
                    getContext().getString(R.string.sure),
                    getContext().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            insertRow(row);
                            refreshAdapter();
                        }

                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            refreshAdapter();
                        }

                    }
            ).show();
        }else{
            insertRow(row);
            refreshAdapter();
        }
    }

    /**
     * Leaving edit mode clears isChecked on the shown rows, so the next session starts with
     * nothing checked; the listener is told after the refresh.
     */
    public void changeEditMode(Boolean edit){
        this.editMode = edit;
        if(editMode){
            ln_tail.setVisibility(View.VISIBLE);
        }else{
            for(int i = 0; i< rows.size(); i++){
                DataRow item = rows.get(i);
                item.put("isChecked", false);
            }
            ln_tail.setVisibility(View.GONE);
        }
        refreshAdapter();
        if(onEditModeChangeListener != null){
            onEditModeChangeListener.onEditModeChanged(edit);
        }
    }

    /**
     * The task is dropped before its files are deleted. The thread count passed on is the number
     * of saved chunk entries, for example 3 for rowPg keys "0", "1", "2", or 0 when none were
     * saved.
     */
    private void deleteDownload(DataRow row){
        String savePath = row.getString("savePath");
        String fileName = row.getString("fileName");
        String url = row.getString("url");
        dropTask(url + fileName);
        DataRow rowPgDowned = row.getRow("rowPg");
        int downloadThreadCount = rowPgDowned == null?0:rowPgDowned.size();
        FileTypeData.deleteDownloadFiles(savePath, fileName, url, downloadThreadCount);
    }

    /**
     * The task is cancelled, which frees its slot for a waiting one, and dropped from the manager.
     */
    private void dropTask(String key){
        downloadBinder.cancelDownload(key);
        DownloadManager.getInstance().removeTask(key);
    }

    /**
     * Linear scan by url; a null list gives false, and url must not be null because equals is
     * called on it.
     */
    public boolean containsUrl(LinkedList<DataRow> fileList, String url){
        if(fileList != null){
            for(int i = 0; i< fileList.size(); i++){
                DataRow row = fileList.get(i);
                String fileUrl = row.getString("url");
                if(url.equals(fileUrl)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Newest first in both the shown list and the cache; callers refresh the view afterwards.
     */
    public void insertRow(DataRow row){
        rows.add(0, row);
        rowsFileCache.add(0, row);
        saveRows();
    }

    /**
     * Writes the entire cache, so every change is persisted in full, including changes from other
     * views that share it.
     */
    public void saveRows() {
        PrefsUtils.putRowListPref("cache_file", "file_list", rowsFileCache);
    }

    /**
     * Weight 1 makes the bars in a group share the group's space equally, one bar per chunk.
     */
    private ProgressBar createProgressBar(){
        ProgressBar pb = (ProgressBar) UiUtils.inflateLayout(getContext(), R.layout.my_progressbar);
        pb.setLayoutParams(new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                1
        ));
        return pb;
    }

    /**
     * Confirming deletes the files, removes the row from both lists, notifies the adapter and
     * saves; cancel does nothing.
     */
    private void confirmDelete(final DataRow row){
        String fileName = row.getString("fileName");
        UiUtils.createConfirmDialog(
                getContext(),
                getContext().getString(R.string.prompt),
                getContext().getString(R.string.delete_file)+fileName+"?",
                getContext().getString(R.string.sure),
                getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteDownload(row);
                        rows.remove(row);
                        rowsFileCache.remove(row);
                        adapter.notifyDataSetChanged();
                        saveRows();
                    }

                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }

                }
        ).show();

    }

    private void confirmDeleteChecked(){

        UiUtils.createConfirmDialog(
                getContext(),
                getContext().getString(R.string.prompt),
                getContext().getString(R.string.delete_file),
                getContext().getString(R.string.sure),
                getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The iterator's remove is used so rows can be dropped while they are
                        // being walked without a ConcurrentModificationException.
                        Iterator<DataRow> it = rows.iterator();
                        while (it.hasNext()){
                            DataRow row = it.next();
                            Boolean checked = row.getBoolean("isChecked");
                            if(checked){
                                deleteDownload(row);
                                it.remove();
                                rowsFileCache.remove(row);
                            }
                        }
                        // changeEditMode(false) hides the tail bar, clears any leftover checks and
                        // tells the edit-mode listener.
                        changeEditMode(false);
                        refreshAdapter();
                        saveRows();
                    }

                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }

                }
        ).show();

    }


    /**
     * ListView reuses item views, so bindItem sets each listener, visibility and image again on
     * every call instead of relying on earlier state.
     */
    public class DownListAdapter extends BaseListAdapter {

        public DownListAdapter(Context context, LinkedList<DataRow> items,
                               int itemLayoutResId) {
            super(context, items, itemLayoutResId);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void bindItem(final View itemView, final DataRow row, int position, ViewHolder holder) {
            final LinearLayout checkLayout = (LinearLayout)holder.views.get("ln_check_item");

            // A long press on any item turns on edit mode for the whole list.
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    changeEditMode(true);
                    return true;
                }
            });

            // In edit mode a tap flips isChecked and notifies the adapter, which binds the item
            // again so the check image below matches.
            if(editMode){
                checkLayout.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        Boolean checked = row.getBoolean("isChecked");
                        row.put("isChecked", !checked);
                        adapter.notifyDataSetChanged();
                    }
                });
            }else{
                checkLayout.setVisibility(View.GONE);
            }

            final ImageView checkImage = (ImageView)holder.views.get("img_check_item");
            Boolean checked = row.getBoolean("isChecked");
            if(checked){
                checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_checked));
            }else{
                checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_unchecked));
            }

            final ImageView downloadImage = (ImageView)holder.views.get("img_download");
            String url = row.getString("url");
            String fileName = row.getString("fileName");
            // The task key, for example url "u" and name "f.mp4" give "uf.mp4"; dropTask,
            // deleteDownload and the binder all use this form.
            final String key = url+ fileName;

            final LinearLayout downPgLayout = (LinearLayout)holder.views.get("ln_down_pg");
            final LinearLayout completeLayout = (LinearLayout)holder.views.get("ln_complate");

            LinearLayout fileNameLayout = (LinearLayout)holder.views.get("ln_file");
            LinearLayout downLayout = (LinearLayout)holder.views.get("ln_down");


            final TextView precentText = (TextView)holder.views.get("tv_precent");

            final String savePath = row.getString("savePath");
            // Tapping the name opens the saved file, or shows an error toast when the row has no
            // path.
            fileNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ObjectUtils.isNotEmpty(savePath)){
                        DeviceUtils.openFile(itemView.getContext(), savePath);
                    }else{
                        UiUtils.showToast(R.string.file_error);
                    }

                }
            });

            // holder.tag holds the key of the task last bound to this reused view; when the view
            // now shows a different row, that old task is removed from the manager.
            final DownloadManager downloadManager = DownloadManager.getInstance();
            String tag = ""+holder.tag;
            if(ObjectUtils.isNotEmpty(tag) && !key.equals(tag)){
                downloadManager.removeTask(tag);
            }

            // Finished rows show the size layout and register no task, and holder.tag stays as it
            // was.
            if(row.getBoolean("isComplate")){
                downloadImage.setBackground(getResources().getDrawable(R.mipmap.icon_complate));
                downPgLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.VISIBLE);
            }else{
                String saveDir = row.getString("saveDir");
                // Only unfinished rows record their key on the holder.
                holder.tag = key;

                downloadImage.setBackground(getResources().getDrawable(R.mipmap.icon_start));
                downPgLayout.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.GONE);

                // rowPg maps chunk index strings to percent; saved entries restore one bar per
                // chunk, and their count becomes the task's thread count, otherwise one empty bar
                // and the manager's default count are used.
                DataRow rowPg = row.getRow("rowPg");

                LinearLayout ln_pg_group = (LinearLayout)holder.views.get("ln_pg_group");
                ln_pg_group.removeAllViews();
                if(rowPg != null && rowPg.size()>0){
                    Set<String> keys = rowPg.keySet();
                    for(String k : keys){
                        int pg = rowPg.getInteger(k);
                        ProgressBar pb = createProgressBar();
                        pb.setProgress(pg);
                        ln_pg_group.addView(pb);
                    }
                    int downloadThreadCount = rowPg.size();
                    DownTaskCallback callback = new DownTaskCallback(row, holder);
                    downloadManager.addTask(key, url, saveDir, fileName, downloadThreadCount, callback);

                }else{
                    ProgressBar pb = createProgressBar();
                    pb.setProgress(0);
                    ln_pg_group.addView(pb);
                    DownTaskCallback callback = new DownTaskCallback(row, holder);
                    downloadManager.addTask(key, url, saveDir, fileName, DownloadManager.getThreadCount(), callback);
                }

                // autoDown holds the last state the user picked, so every bind, including each
                // refreshAdapter, starts or cancels the task again to match it.
                if(row.getBoolean("autoDown")){
                    downloadImage.setBackground(getResources().getDrawable(R.mipmap.icon_pause));
                    downloadBinder.startDownload(key);
                    precentText.setText(R.string.connecting);
                }else{
                    downloadImage.setBackground(getResources().getDrawable(R.mipmap.icon_start));
                    downloadBinder.cancelDownload(key);
                    precentText.setText(R.string.paused);
                }
                // The toggle flips autoDown together with the task, so later binds keep the chosen
                // state, and the change is saved.
                downLayout.setOnClickListener(new OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        //未开始或暂停状态
                        if (!downloadManager.isDownloading(key)) {
                            downloadImage.setBackground(getResources().getDrawable(R.mipmap.icon_pause));
                            downloadBinder.startDownload(key);
                            precentText.setText(R.string.connecting);
                            row.put("autoDown", true);
                        } else {
                            downloadImage.setBackground(getResources().getDrawable(R.mipmap.icon_start));
                            downloadBinder.cancelDownload(key);
                            saveRows();
                            precentText.setText(R.string.paused);
                            row.put("autoDown", false);
                        }
                        saveRows();
                    }
                });
            }

            // Sharing needs a saved path; without one an error toast is shown.
            final ImageView shareImage = (ImageView)holder.views.get("img_share");
            shareImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ObjectUtils.isNotEmpty(savePath)){
                        DeviceUtils.shareFile(itemView.getContext(), savePath);
                    }else{
                        UiUtils.showToast(R.string.file_error);
                    }
                }
            });

            ImageView deleteImage =  (ImageView)holder.views.get("img_delete");
            deleteImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(row);
                }
            });

            final View shareLine =  holder.views.get("line_share");

            // The menu opens below shareLine when the item's bottom is past half the screen
            // height, else above; on a 1920-pixel screen a bottom of 1200 exceeds 960 and gives
            // showBelow.
            ImageView itemMenu = (ImageView)holder.views.get("img_item_menu");
            itemMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    float bottom = itemView.getY() + itemView.getHeight();
                    sharaListView.setItem(row);
                    if(bottom > DeviceUtils.getScreenHeight()/2){
                        frameDialog.showBelow(shareLine);
                    }else{
                        frameDialog.showAbove(shareLine);
                    }

                }
            });
        }
    }

    /**
     * One is made per bind and captures that holder's views, so it writes to whatever row those
     * views display; startTime and lastBytes carry the speed sample between progress calls.
     */
    class DownTaskCallback implements DownloadCallback{

        ImageView downloadIcon;
        LinearLayout downPgLayout;
        LinearLayout completeLayout;
        LinearLayout pgGroup;
        TextView fileSizeText;
        TextView curSizeText;
        TextView completeSizeText;

        TextView percentText;
        BaseListAdapter.ViewHolder holder;
        DataRow row;
        String url;
        /**
         * Starts at construction, so the first speed sample is measured from when the row was
         * bound.
         */
        long startTime = System.currentTimeMillis();
        long lastBytes = 0;

        public DownTaskCallback(DataRow row, BaseListAdapter.ViewHolder holder){
            this.row = row;
            this.holder = holder;
            this.url = row.getString("url");
            percentText = (TextView)holder.views.get("tv_precent");
            downloadIcon = (ImageView)holder.views.get("img_download");
            fileSizeText = (TextView)holder.views.get("file_size");
            curSizeText = (TextView)holder.views.get("cur_filesize");
            downPgLayout = (LinearLayout)holder.views.get("ln_down_pg");
            completeLayout = (LinearLayout)holder.views.get("ln_complate");
            completeSizeText = (TextView)holder.views.get("complate_size");
            pgGroup = (LinearLayout)holder.views.get("ln_pg_group");
        }
        /**
         * Marks the row finished, stores its size, saves, and outside the private view moves the
         * row out of this list and hands it to "downed".
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onComplete() {
            row.put("isComplate", true);
            String savePath = row.getString("savePath");
            File f = new File(savePath);
            // File.length returns 0 for a missing file, which is then the recorded size.
            String fileSize = FileUtils.formatSize(f.length());
            row.put("complate_size", fileSize);
            saveRows();
            completeSizeText.setText(fileSize);
            if(!"downpr".equals(type)){
                rows.remove(row);
                if(onTypeChangeListener != null){
                    onTypeChangeListener.onTypeChanged("downed", row);
                }
            }
            downloadIcon.setBackground(getResources().getDrawable(R.mipmap.icon_complate));
            downPgLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStart() {
            percentText.setText("0k/s");
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onProgress(float progress, long sizeCompleted, long sizeTotal) {
            String curSize = FileUtils.formatSize(sizeCompleted);
            curSizeText.setText(curSize);
            String sizeTotalFormated = FileUtils.formatSize(sizeTotal);
            fileSizeText.setText(sizeTotalFormated);
            completeSizeText.setText(sizeTotalFormated);

            long nowTime = System.currentTimeMillis();
            // Below 100 ms nothing is reset, so the next sample covers the longer span.
            if(nowTime - startTime >=100){
                if(sizeCompleted - lastBytes>0){
                    // Speed is the byte delta scaled to a per-second figure, then divided by the
                    // elapsed milliseconds. With 300000 bytes over 150 ms this gives 300000000/150
                    // = 2000000 bytes per second.
                    long speed=(sizeCompleted - lastBytes)*1000/(nowTime - startTime);
                    lastBytes = sizeCompleted;
                    startTime=nowTime;
                    percentText.setText(FileUtils.formatSize(speed)+"/s");
                }else{
                    // No new bytes since the last sample shows 0k/s and starts a new sample.
                    lastBytes = sizeCompleted;
                    startTime=nowTime;
                    percentText.setText("0k/s");
                }
            }

            row.put("cur_filesize", curSize);
            row.put("file_size", sizeTotalFormated);
            row.put("size", sizeTotal);
        }

        @Override
        public void onCancel() {
            percentText.setText("0%");
        }

        @Override
        public void onPause() {
            percentText.setText(R.string.paused);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onError(String message) {
            UiUtils.showToast(R.string.download_error);
            percentText.setText(R.string.download_error);
            downloadIcon.setBackground(getResources().getDrawable(R.mipmap.icon_start));
        }

        @Override
        public void onChunkProgress(long[] chunkProgress, long sizeTotal) {
            if(pgGroup.getChildCount()<chunkProgress.length) {
                pgGroup.removeAllViews();
                for(int i=0; i< chunkProgress.length; i++) {
                    ProgressBar progressBar = createProgressBar();
                    pgGroup.addView(progressBar);
                }
            }

            DataRow rowPg = row.getRow("rowPg");
            if(rowPg == null){
                rowPg = new DataRow();
            }
            for(int i=0; i<chunkProgress.length; i++) {
                ProgressBar progressBar = (ProgressBar) (pgGroup.getChildAt(i));
                // With sizeTotal 0 the float division yields NaN or infinity, which the int cast
                // turns into 0 or Integer.MAX_VALUE.
                float childPg = chunkProgress[i]*1.0f/sizeTotal*100;
                progressBar.setProgress((int)childPg);
                rowPg.put(""+i, (int)childPg);
            }
            row.put("rowPg", rowPg);
        }

        @Override
        public void onResume() {
            percentText.setText(R.string.waiting);
        }
    }

    public DownloadService.DownloadBinder getDownloadBinder() {
        return downloadBinder;
    }

    public void setDownloadBinder(DownloadService.DownloadBinder downloadBinder) {
        this.downloadBinder = downloadBinder;
    }

    public DownListAdapter getListAdapter() {
        return adapter;
    }

    public void setListAdapter(DownListAdapter adapter) {
        this.adapter = adapter;
    }

    public ListView getList_view() {
        return list_view;
    }

    public void setList_view(ListView list_view) {
        this.list_view = list_view;
    }

    public LinearLayout getLn_tail() {
        return ln_tail;
    }

    public void setLn_tail(LinearLayout ln_tail) {
        this.ln_tail = ln_tail;
    }

    public Button getBtn_checkall() {
        return btn_checkall;
    }

    public void setBtn_checkall(Button btn_checkall) {
        this.btn_checkall = btn_checkall;
    }

    public Button getBtn_delete() {
        return btn_delete;
    }

    public void setBtn_delete(Button btn_delete) {
        this.btn_delete = btn_delete;
    }

    public Boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(Boolean editMode) {
        this.editMode = editMode;
    }


    public String getType() {
        return type;
    }

    /**
     * Only stores the value; filterRows or inflateContent must run afterwards for rows to change.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setRowsFileCache(LinkedList<DataRow> rowsFileCache) {
        this.rowsFileCache = rowsFileCache;
    }

    public LinkedList<DataRow> getRows() {
        return rows;
    }

    /**
     * The adapter keeps the list it was built with, so a replaced list is not shown until a new
     * adapter is made.
     */
    public void setRows(LinkedList<DataRow> rows) {
        this.rows = rows;
    }

    public LinkedList<DataRow> getRowsFileCache() {
        return rowsFileCache;
    }

    public FrameDialog getFrameDialog() {
        return frameDialog;
    }

    public void setFrameDialog(FrameDialog frameDialog) {
        this.frameDialog = frameDialog;
    }

    public SharaListView getSharaListView() {
        return sharaListView;
    }

    public void setSharaListView(SharaListView sharaListView) {
        this.sharaListView = sharaListView;
    }

    public OnTypeChangeListener getOnTypeChangeListener() {
        return onTypeChangeListener;
    }

    public void setOnTypeChangeListener(OnTypeChangeListener onTypeChangeListener) {
        this.onTypeChangeListener = onTypeChangeListener;
    }


    public OnEditModeChangeListener getOnEditModeChangeListener() {
        return onEditModeChangeListener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener onEditModeChangeListener) {
        this.onEditModeChangeListener = onEditModeChangeListener;
    }


    /**
     * Receives the destination type and the row whenever a row leaves this view, whether it moves
     * in or out of private or completes.
     */
    public interface OnTypeChangeListener {
        public void onTypeChanged(String type, DataRow row);
    }

    public interface OnEditModeChangeListener {
        public void onEditModeChanged(boolean editMode);
    }

    /**
     * The header is added whether or not an ad loads, and its container becomes visible only in
     * showNativeAd. The context must be an Activity because of the cast.
     */
    private void addAdHeader(){
        View headerView = UiUtils.inflateLayout(getContext(), R.layout.list_header_ad);
        list_view.addHeaderView(headerView);

        loadNativeAd(
                (Activity)getContext(),
                headerView,
                AdConfig.rewardAdId,
                R.id.native_ad_container,
                R.layout.admob_native_item,
                null
        );
    }

    /**
     * Returns at once unless AdConfig allows ads. By default a loaded ad is shown inside
     * parentView, videos start muted, and the default AdListener logs and reports clicks as
     * "NATIVE". Any Throwable during setup is logged and not rethrown.
     */
    public void loadNativeAd(
            final Activity activity,
            final View parentView,
            String rewardAdId,
            final int adContainerId,
            final int adLayoutId,
            UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onNativeAdLoadedListener,
            AdListener adListener
    ) {
        if(!AdConfig.isAdClickAllowed()) return;
        try{
            AdLoader.Builder builder = new AdLoader.Builder(activity, rewardAdId);
            if(onNativeAdLoadedListener == null){
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        showNativeAd(activity, nativeAd, parentView, adContainerId, adLayoutId);
                    }
                });
            }else{
                builder.forUnifiedNativeAd(onNativeAdLoadedListener);
            }

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            if(adListener == null){
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("admob", "Failed to load native ad: "
                                + errorCode);
                    }
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("admob", "onAdLoaded: native ad loaded");
                    }
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.d("admob", "onAdClicked: native ad click");
                        AdConfig.onAdClicked("NATIVE");
                    }
                }).build()
                .loadAd(new AdRequest.Builder().addTestDevice(AdConfig.testDeviceId).build());
            }else{
                builder.withAdListener(adListener).build()
                        .loadAd(new AdRequest.Builder().addTestDevice(AdConfig.testDeviceId).build());
            }
        }catch (Throwable e){
            Log.e("admob", String.valueOf(e.getMessage()));
        }
    }

    public void loadNativeAd(
            final Activity activity,
            final View parentView,
            String rewardAdId,
            final int adContainerId,
            final int adLayoutId,
            UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onNativeAdLoadedListener
    ) {
        // Same load with the default AdListener.
        loadNativeAd(activity, parentView, rewardAdId, adContainerId, adLayoutId, onNativeAdLoadedListener, null);
    }

    /**
     * The container is looked up in parentView when one is given, else in the activity; each call
     * adds one more ad view, and a null ad or any failure leaves the screen unchanged.
     */
    public void showNativeAd(Activity activity, UnifiedNativeAd nativeAd, View parentView, int adContainerId, int adLayoutId){
        if (nativeAd != null) {
            try{
                // Show the ad.
                FrameLayout frameLayout;
                if(parentView == null){
                    frameLayout = activity.findViewById(adContainerId);
                }else{
                    frameLayout = parentView.findViewById(adContainerId);
                }
                frameLayout.setVisibility(View.VISIBLE);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(adLayoutId, null);
                populateAdView(nativeAd, adView);
                frameLayout.addView(adView);
            }catch (Throwable e){
            }
        }
    }

    /**
     * Media and icon views are optional, while headline, body and call-to-action views are
     * expected; a missing one throws inside the try, which is logged, and setNativeAd is then not
     * reached.
     */
    public void populateAdView(UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        try{
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            if(mediaView != null){
                adView.setMediaView(mediaView);
                // Images placed in the media view get adjustViewBounds so they keep their aspect
                // ratio.
                mediaView.setOnHierarchyChangeListener(
                        new ViewGroup.OnHierarchyChangeListener() {
                            @Override
                            public void onChildViewAdded(View parent, View child) {
                                if (child instanceof ImageView) {
                                    ((ImageView) child).setAdjustViewBounds(true);
                                }
                            }

                            @Override
                            public void onChildViewRemoved(View parent, View child) {}
                        });
            }

            if(adView.findViewById(R.id.ad_app_icon) != null){
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            }
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

            // INVISIBLE rather than GONE keeps the button's space in the layout.
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if(nativeAd.getIcon() == null){
                if(adView.getIconView() != null){
                    adView.getIconView().setVisibility(View.GONE);
                }
            }else{
                if(adView.getIconView() != null) {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            }

            if(nativeAd.getHeadline() != null){
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }

            // Registered last, after every asset view is set and filled.
            adView.setNativeAd(nativeAd);
        }catch (Throwable e){
            Log.e("admob", e.toString());
        }
    }
}
