/*
 * Runs the download manager's main screen: three swipeable tabs (pending, in progress, finished),
 * each a DownListView stored in listsByTab under keys 0, 1 and 2, which are also the pager
 * positions. onCreate binds DownloadService, and once it connects, the saved file list is split
 * among the three lists and each gets the binder for its adapter. New downloads come back from
 * UrlInputAct through onActivityResult with request code 1 and land in the in-progress list, while
 * rows that change state move through addRowToList. The radio group and the pager keep each other
 * in step, and currentList follows the visible tab for edit mode and back handling.
 */
package video.download.manager.downloadmanager.ui.down;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import video.download.manager.downloadmanager.DownloadService;
import video.download.manager.downloadmanager.HttpManager;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;
import video.download.manager.downloadmanager.ad.RatingGate;
import video.download.manager.downloadmanager.base.BaseCompatActivity;
import video.download.manager.downloadmanager.base.BaseListAdapter;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.DebugLog;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.base.view.FrameDialog;
import video.download.manager.downloadmanager.base.view.ViewPagerForScrollView;
import video.download.manager.downloadmanager.utils.IntentUtils;
import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.utils.UiUtils;
import video.download.manager.downloadmanager.ui.SettingAct;
import video.download.manager.downloadmanager.ui.down.view.DownListView;
import video.download.manager.downloadmanager.ui.down.view.FileTypeData;
import video.download.manager.downloadmanager.ui.down.view.PrivateDownListView;
import video.download.manager.downloadmanager.ui.down.view.SettingListView;
import video.download.manager.downloadmanager.ui.down.view.SortListView;
import video.download.manager.downloadmanager.ui.speed.SpeedAct;

public class DownLoadAct extends BaseCompatActivity implements RatingDialogListener {

    /**
     * Filled asynchronously by loadNativeAd; while it is still null, the exit dialog is shown
     * without an ad.
     */
    UnifiedNativeAd nativeAd;
    @ViewInject
    FloatingActionButton add_button;
    @ViewInject
    ViewPagerForScrollView viewPager;
    @ViewInject
    LinearLayout ln_status;
    @ViewInject
    RadioGroup rg;
    @ViewInject
    RadioButton rb_downpr, rb_downed, rb_downing;
    @ViewInject
    EditText ed_file_name;
    @ViewInject
    View view_downing, view_downed, view_downpr, view_line, view_line1;
    @ViewInject
    ImageView img_edit, img_add, img_speed, img_sort;
    @ViewInject
    Button btn_edit;
    /**
     * List of the visible tab, starting as listsByTab.get(currentTab); the radio group listener
     * replaces it, and onPageSelected reaches that listener by checking a radio button.
     */
    DownListView currentList;
    PagerAdapter pagerAdapter;
    public Context context;
    /**
     * Keys 0 pending, 1 in progress, 2 finished; TabPagerAdapter.getCount returns this map's size,
     * so the pager has three pages.
     */
    Map<Integer, DownListView> listsByTab = new HashMap<>();
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Each key is passed to startDownload once the binder arrives; the linked map keeps
        // insertion order, so downloads start in the order they were added.
        Map<String, Object> params = new LinkedHashMap<>();

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast only holds for a service whose onBind returns a DownloadBinder.
            downloadBinder = (DownloadService.DownloadBinder) iBinder;

            // A null result becomes an empty list, so every filterRows call gets a list to work
            // on.
            LinkedList<DataRow> rows = FileTypeData.loadFileList();
            if (rows == null) {
                rows = new LinkedList<>();
            }
            // All three lists receive the same full row list, each with its own type key; the same
            // keys are the ones addRowToList matches.
            downingList.filterRows("downing", rows);
            downedList.filterRows("downed", rows);
            pendingList.filterRows("downpr", rows);

            // Adapters are only created here, so before the service connects getListAdapter can
            // return null, which the search watcher checks for.
            downingList.setListAdapter(iBinder);
            downedList.setListAdapter(iBinder);
            pendingList.setListAdapter(iBinder);

            // The lists already hold the binder, so the connection is released at once;
            // serviceBound turns false and the unbind in onDestroy is then skipped.
            DownLoadAct.this.unbindDownloadService();
            for (String url : params.keySet()) {
                downloadBinder.startDownload(url);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

    };
    /**
     * Index 1 opens the screen on the in-progress tab.
     */
    int currentTab = 1;
    DownListView downingList, downedList, pendingList;
    /**
     * Guards unbindService, which throws IllegalArgumentException for a connection that is not
     * registered.
     */
    public boolean serviceBound = false;

    /**
     * Handles text shared into the activity: non-empty, non-YouTube text goes to UrlInputAct with
     * the extracted URL under "shareurl", using request code 1 so the result is handled in
     * onActivityResult just like the add button's.
     */
    private void handleSharedText() {
        Intent intent = getIntent();
        if (intent != null) {
            // Check if the intent was triggered from a share action
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(sharedText)) {
                return;
            }
            // Lower case is used only for the YouTube check; extractUrl gets the text as it was
            // shared.
            String lowText = sharedText.toLowerCase();
            // YouTube links are refused with a toast, as the URL input screen refuses them.
            if (ObjectUtils.isYoutubeUrl(lowText)) {
                Toast.makeText(this, R.string.youtube_not, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent shareInput = new Intent(context, UrlInputAct.class);
            shareInput.putExtra("shareurl", HttpManager.extractUrl(sharedText));
            startActivityForResult(shareInput, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_act);
        initAds();
        // Injection runs after setContentView so the @ViewInject fields can be found in the
        // inflated layout; everything below uses them.
        ViewInjector.injectActivity(this);
        // Set before bindService and initLists, which build intents and views from it.
        context = this;
        // BIND_AUTO_CREATE starts the service if it is not running; serviceBound is set right away
        // so that unbindDownloadService knows a binding exists.
        bindService(DownloadService.createIntent(), serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
        ed_file_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the visible tab by name: the cached rows are copied, filtered and put
                // into the adapter, so clearing the field brings back every cached row.
                DownListView downListView = listsByTab.get(viewPager.getCurrentItem());
                // filterByName works on the list it is given (its result is not used), so it gets
                // a copy and the cache stays whole.
                LinkedList<DataRow> rows = ObjectUtils.copyList(downListView.getFileFromCache());
                FileTypeData.filterByName(rows, s + "");
                DownListView.DownListAdapter downListAdapter = downListView.getListAdapter();
                // The adapter is null until the service has connected; in that case only
                // refreshAdapter runs.
                if (downListAdapter != null) {
                    downListAdapter.clearItems();
                    downListAdapter.addItems(rows);
                }
                downListView.refreshAdapter();

            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_search);
        // setCompoundDrawables draws with the drawable's own bounds, so without a 50x50 pixel box
        // the search icon would not appear.
        drawable.setBounds(0, 0, 50, 50);
        ed_file_name.setCompoundDrawables(null, null, drawable, null);
        img_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpeedAct.class);
                DownLoadAct.this.startActivity(intent);

            }
        });
        // Leaves edit mode on the visible list and hides the button; EditModeListener shows it
        // again when a list enters edit mode.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentList.changeEditMode(false);
                v.setVisibility(View.GONE);
            }
        });
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UrlInputAct.class);
                startActivityForResult(intent, 1);
            }
        });
        // The sort menu is built once; its item listener is attached in onShow, so it is set again
        // each time the dialog opens.
        final SortListView sortListView = new SortListView(context);
        final FrameDialog sortDialog = new FrameDialog(context, sortListView);
        sortDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                sortListView.getListAdapter().setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, DataRow rowData, int position, BaseListAdapter.ViewHolder holder) {
                        sortDialog.dismiss();
                        // The dialog is closed first; sortRows then sorts the list of the current
                        // pager page.
                        sortRows(rowData);
                    }
                });
            }
        });
        img_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog.showAbove(view_line);
            }
        });

        // Settings menu; items are matched by their display name against string resources, so a
        // renamed resource must still match its entry here.
        final SettingListView listView = new SettingListView(context);
        final FrameDialog dialog = new FrameDialog(context, listView);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listView.getListAdapter().setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, DataRow rowData, int position, BaseListAdapter.ViewHolder holder) {
                        dialog.dismiss();

                        String title = rowData.getString("name");
                        DownListView downListView = listsByTab.get(viewPager.getCurrentItem());
                        LinkedList<DataRow> dataRows = downListView.getRows();
                        // Start all sets autoDown to true on every row of the current tab, then
                        // saves and re-inflates the list.
                        if (getString(R.string.setting_startall).equals(title)) {
                            for (int i = 0; i < dataRows.size(); i++) {
                                dataRows.get(i).put("autoDown", true);
                                downListView.saveRows();
                                downListView.inflateContent();
                            }
                        } else if (getString(R.string.setting_pauseall).equals(title)) {
                            // Pause all does the same with autoDown set to false.
                            for (int i = 0; i < dataRows.size(); i++) {
                                dataRows.get(i).put("autoDown", false);
                                downListView.saveRows();
                                downListView.inflateContent();
                            }

                        } else if (getString(R.string.setting_edit).equals(title)) {
                            // Only enters edit mode when the button is hidden, that is, when the
                            // list is not already editing.
                            if (btn_edit.getVisibility() == View.GONE) {
                                btn_edit.setVisibility(View.VISIBLE);
                                DownListView listView = listsByTab.get(viewPager.getCurrentItem());

                                listView.changeEditMode(true);
                            }
                        } else if (getString(R.string.setting).equals(title)) {
                            Intent intent = new Intent(context, SettingAct.class);
                            DownLoadAct.this.startActivity(intent);
                        }
                    }
                });
            }
        });
        img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showAbove(view_line1);
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // updateTabColors calls View.setBackground, which needs API 16 (Jelly Bean).
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Maps the checked button to its index, then updates colors, moves the pager and
                // sets currentList; an unknown id changes nothing.
                if (checkId == rb_downpr.getId()) {
                    updateTabColors(0);
                    viewPager.setCurrentItem(0);
                    currentList = listsByTab.get(0);
                } else if (checkId == rb_downing.getId()) {
                    updateTabColors(1);
                    viewPager.setCurrentItem(1);
                    currentList = listsByTab.get(1);
                } else if (checkId == rb_downed.getId()) {
                    updateTabColors(2);
                    viewPager.setCurrentItem(2);
                    currentList = listsByTab.get(2);
                }

            }
        });

        initLists();
        handleSharedText();
        // The rating dialog shows on every third start until a rating above zero is given.
        if (RatingGate.shouldShowRating(this)) {
            showRatingDialog();
        }
    }

    /**
     * Sorts the current tab by the chosen menu name, applying the same order to both the shown
     * rows and the getRowsFileCache list; a name that matches nothing leaves the order alone but
     * still refreshes and saves.
     */
    private void sortRows(DataRow row) {
        String sortName = row.getString("name");
        DownListView downListView = listsByTab.get(viewPager.getCurrentItem());
        LinkedList<DataRow> dataRows = downListView.getRows();
        LinkedList<DataRow> rawRows = downListView.getRowsFileCache();
        if (getString(R.string.sort_time_up).equals(sortName)) {
            FileTypeData.sortByCreateTime(dataRows);
            FileTypeData.sortByCreateTime(rawRows);
        } else if (getString(R.string.sort_time_down).equals(sortName)) {
            FileTypeData.sortByCreateTimeDesc(dataRows);
            FileTypeData.sortByCreateTimeDesc(rawRows);
        } else if (getString(R.string.sort_large_small).equals(sortName)) {
            FileTypeData.sortBySizeDesc(dataRows);
            FileTypeData.sortBySizeDesc(rawRows);
        } else if (getString(R.string.sort_small_large).equals(sortName)) {
            FileTypeData.sortBySize(dataRows);
            FileTypeData.sortBySize(rawRows);
        } else if (getString(R.string.sort_type).equals(sortName)) {
            FileTypeData.sortBySuffix(dataRows);
            FileTypeData.sortBySuffix(rawRows);
        } else if (getString(R.string.sort_name).equals(sortName)) {
            FileTypeData.sortByFileName(dataRows);
            FileTypeData.sortByFileName(rawRows);
        }

        downListView.refreshAdapter();
        downListView.saveRows();
    }


    /**
     * Builds the three tab lists, with the pending tab as a PrivateDownListView, routes every
     * state change to addRowToList and attaches the pager.
     */
    private void initLists() {
        downingList = new DownListView(context);
        downedList = new DownListView(context);
        pendingList = new PrivateDownListView(context);

        downingList.setOnTypeChangeListener(new DownListView.OnTypeChangeListener() {
            @Override
            public void onTypeChanged(String type, DataRow row) {
                addRowToList(type, row);
            }
        });

        downedList.setOnTypeChangeListener(new DownListView.OnTypeChangeListener() {
            @Override
            public void onTypeChanged(String type, DataRow row) {
                addRowToList(type, row);
            }
        });
        pendingList.setOnTypeChangeListener(new DownListView.OnTypeChangeListener() {
            @Override
            public void onTypeChanged(String type, DataRow row) {
                addRowToList(type, row);
            }
        });
        // The keys match the radio mapping in onCheckedChanged: 0 pending, 1 in progress, 2
        // finished.
        listsByTab.put(2, downedList);
        listsByTab.put(1, downingList);
        listsByTab.put(0, pendingList);

        pagerAdapter = new TabPagerAdapter();
        viewPager.setCanScroll(true);
        currentList = listsByTab.get(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentList is still the outgoing tab here, so that tab leaves edit mode before
                // the radio check below points currentList at the new one.
                currentList.changeEditMode(false);
                btn_edit.setVisibility(View.GONE);
                if (position == 0) {
                    rb_downpr.setChecked(true);
                } else if (position == 1) {
                    rb_downing.setChecked(true);
                } else if (position == 2) {
                    rb_downed.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With three pages and a limit of 3, no page is ever released, so instantiateItem runs
        // once per page and the empty destroyItem never has to remove a view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the pager has pages to select; index 1 matches the initial
        // currentList.
        viewPager.setCurrentItem(currentTab);
        downingList.setOnEditModeChangeListener(new EditModeListener());
        downedList.setOnEditModeChangeListener(new EditModeListener());
        pendingList.setOnEditModeChangeListener(new EditModeListener());

    }

    /**
     * Shows the finish-edit button while a list is editing and hides it otherwise; each list gets
     * its own instance.
     */
    class EditModeListener implements DownListView.OnEditModeChangeListener {

        @Override
        public void onEditModeChanged(boolean isEditing) {
            if (isEditing) {
                btn_edit.setVisibility(View.VISIBLE);
            } else {
                btn_edit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The page objects are the DownListView instances themselves, so isViewFromObject can compare
     * them by identity.
     */
    class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listsByTab.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A position with no key gives null, and then nothing is added and null is returned.
            DownListView downListView = listsByTab.get(position);
            DebugLog.logInfo("============instantiateItem===========" + position);
            if (downListView != null) {
                container.addView(downListView);
            }
            return downListView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Puts a row that changed state at the top of the list for its new type and refreshes that
     * list; an unknown type is ignored.
     */
    private void addRowToList(String type, DataRow row) {
        DebugLog.logInfo("============refreshByChange===========" + type);
        if (type.equals("downed")) {
            downedList.getRows().add(0, row);
            downedList.refreshAdapter();
        } else if (type.equals("downpr")) {
            pendingList.getRows().add(0, row);
            pendingList.refreshAdapter();
        } else if (type.equals("downing")) {
            downingList.getRows().add(0, row);
            downingList.refreshAdapter();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateTabColors(int index) {

        view_downpr.setBackground(null);
        view_downed.setBackground(null);
        view_downing.setBackground(null);

        rb_downpr.setTextColor(Color.parseColor("#6E9FFF"));
        rb_downing.setTextColor(Color.parseColor("#6E9FFF"));
        rb_downed.setTextColor(Color.parseColor("#6E9FFF"));

        if (index == 0) {
            rb_downpr.setTextColor(Color.parseColor("#ffffff"));
            view_downpr.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (index == 1) {
            rb_downing.setTextColor(Color.parseColor("#ffffff"));
            view_downing.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (index == 2) {
            rb_downed.setTextColor(Color.parseColor("#ffffff"));
            view_downed.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1 with RESULT_OK, used by both the add button and shared text.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            data.getStringExtra("url");
            // The row under "rowDownInfo" is added to the in-progress list.
            DataRow rowDownInfo = IntentUtils.getRowExtra(data, "rowDownInfo");
            downingList.addDownload(rowDownInfo);
            // Checking the button fires the radio listener, which moves the pager to tab 1 and
            // updates currentList.
            rb_downing.setChecked(true);
        }
    }

    /**
     * Unbinds at most once; the flag turns false after the first call.
     */
    public void unbindDownloadService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    assert view != null;
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    View decorView = UiUtils.getDecorView(this);
                    // The decor view has to be focusable in touch mode, or requestFocusFromTouch
                    // would not take focus from the field.
                    decorView.setClickable(true);
                    decorView.setFocusable(true);
                    decorView.setFocusableInTouchMode(true);
                    decorView.requestFocusFromTouch();
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the view's window rectangle; for example, a field at left 100,
     * top 200, 300 wide and 80 high contains (150, 250), giving false, but not (50, 250), giving
     * true; the edges count as outside, and a view that is null or not an EditText gives false.
     */
    public boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
        downingList.getFileFromCache();
        downedList.getFileFromCache();
        pendingList.getFileFromCache();

        downingList.saveRows();
        downedList.saveRows();
        pendingList.saveRows();
    }

    @Override
    public void onBackPressed() {
        if (currentList.getEditMode()) {
            btn_edit.setVisibility(View.GONE);
            currentList.changeEditMode(false);
        } else {
            showExitConfirm();
        }

    }

    private void showExitConfirm() {
        showExitDialog(this);

    }

    /**
     * Builds the rating dialog with five note texts and no comment box; it cannot be cancelled or
     * closed by an outside touch, so one of the three buttons must be used, and each reports back
     * to this activity as the listener.
     */
    private void showRatingDialog() {
        new AppRatingDialog.Builder().setPositiveButtonText(getString(R.string.submit))
                .setNegativeButtonText(getString(R.string.cancel))
                .setNeutralButtonText(getString(R.string.later)).
                setNoteDescriptions(Arrays.asList(getString(R.string.rate_a), getString(R.string.rate_b),
                        getString(R.string.rate_c), getString(R.string.rate_d), getString(R.string.rate_e))).
                setDefaultRating(0).
                setTitle(getString(R.string.rate_title)).setDescription(getString(R.string.rate_message))
                .setCommentInputEnabled(false)
                .setStarColor(R.color.starColor)
                .setWindowAnimation(R.style.MyDialogFadeAnimation)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).create(this).show();
    }

    @Override
    public void onPositiveButtonClicked(int rate, String comment) {
        // Any rating above zero marks the app rated; five stars opens the store page and lower
        // ratings only get a thanks toast.
        if (rate > 0) {
            RatingGate.markRated(this);
        }
        if (rate >= 5) {
            // The store intent is started only if some activity can handle it, which avoids
            // ActivityNotFoundException when no store or browser is installed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(this, R.string.thanks_feedbck, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onNegativeButtonClicked() {
        Log.d("aa", "aa");
    }

    @Override
    public void onNeutralButtonClicked() {
        Log.d("aa", "aa");
    }

    /**
     * Asks for a native ad with the configured id; when it loads, it is kept in nativeAd for the
     * exit dialog.
     */
    private void loadNativeAd() {
        loadNativeAd(null, AdConfig.nativeAdId, 0, 0, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                nativeAd = ad;
            }
        });
    }

    /**
     * Builds the exit sheet: the layout is inflated, a native ad is added if one has loaded, and
     * the exit button finishes the activity.
     */
    private void showExitDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_back_dialog, null);
        if (nativeAd != null) {
            addNativeAdToContainer(nativeAd, view, R.id.native_ad_container, R.layout.ad_native_unified);
        }
        view.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        new BottomDialog.Builder(this).setCustomView(view).show();
    }

    /**
     * Runs in onCreate before view injection, so the ad request starts as early as possible.
     */
    private void initAds() {
        loadNativeAd();

    }

}
