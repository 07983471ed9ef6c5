/*
 * Lets the user type or receive a download URL, previews the file name and folder it would
 * produce, and returns the finished download row to the activity that started it. A "shareurl"
 * extra, when present, fills the URL field at start. Edits to the URL field and to the folder
 * field each rebuild the shared downloadInfo row through FileTypeData.createDownloadInfo. The
 * confirm button rejects YouTube links, asks for storage permission if it is missing and checks
 * the text against a web-URL pattern. It then creates an empty file at the chosen path and sends
 * the row back under "rowDownInfo" with RESULT_OK.
 */
package video.download.manager.downloadmanager.ui.down;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.IOException;

import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;
import video.download.manager.downloadmanager.utils.DeviceUtils;
import video.download.manager.downloadmanager.utils.IntentUtils;
import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.utils.UiUtils;
import video.download.manager.downloadmanager.utils.ViewDataUtils;
import video.download.manager.downloadmanager.base.BaseCompatActivity;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.ui.down.view.FileTypeData;

/**
 * 直接添加新下载页面
 *
 */
public class UrlInputAct extends BaseCompatActivity{
    /**
     * The annotated views stay null until ViewInjector.injectActivity runs in onCreate.
     */
    @ViewInject
    ImageView leftBtn;
    @ViewInject
    Button btn_input;
    @ViewInject
    EditText ed_url,fileName,saveDir;
    @ViewInject
    ImageView img_sel_folder;
    @ViewInject
    Button btn_view;
    @ViewInject
    TextView tv_memory;
    View infoView;

    /**
     * 默认的下载信息
     */
    DataRow downloadInfo;

    /**
     * Returns "" rather than null when there is no intent or the extra is missing or empty, so
     * callers can test the result with TextUtils.isEmpty.
     */
    private String getShareUrl() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("shareurl");
            if (!TextUtils.isEmpty(url))
                return url;
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.url_input_act);
        loadNativeAd();
        // Must follow setContentView so the annotated fields can be found in the inflated layout;
        // every listener set below reads them.
        ViewInjector.injectActivity(this);
        UiUtils.setFinishOnClick(leftBtn);
        // Concatenating with "" turns the size into text for setText.
        tv_memory.setText(DeviceUtils.getAvailableStorageSize() + "");
        infoView = UiUtils.getDecorView(this);
        //存在下载地址的话，直接预显示在界面上。
        if (!TextUtils.isEmpty(getShareUrl())) {
            // ed_url.setText here runs before the URL watcher is added further down, so it builds
            // no row; the row is therefore built here, and a null folder makes createDownloadInfo
            // use the default save path.
            String shareUrl = getShareUrl();
            ed_url.setText(shareUrl);
            downloadInfo = FileTypeData.createDownloadInfo(shareUrl, null);
            ViewDataUtils.fillViews(UiUtils.getDecorView(this), downloadInfo);
        }
        btn_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating the Editable with "" gives its current text as a String.
                String url = ed_url.getText() + "";
                // The YouTube check and the URL match read the lower-cased text; the stored "url"
                // keeps the text as typed, since paths are case-sensitive.
                String lowerUrl = url.toLowerCase();
                // The YouTube test runs before the permission and pattern checks, so a YouTube
                // link is refused and cleared even without storage permission.
                if (ObjectUtils.isYoutubeUrl(lowerUrl)) {
                    Toast.makeText(UrlInputAct.this, R.string.youtube_not, Toast.LENGTH_SHORT).show();
                    showYoutubeDialog();
                    ed_url.setText("");
                    return;
                }
                // Without permission the tap only starts the request and returns; the user has to
                // tap again once it is granted.
                if(!hasStoragePermission()){
                    requestStoragePermission();
                    return;
                }
                if (!Patterns.WEB_URL.matcher(lowerUrl).matches()) {
                    UiUtils.showToast(R.string.url_error);
                    return ;
                }
                if(ObjectUtils.isNotEmpty(lowerUrl)){
                    if(lowerUrl.startsWith("www")){
                        url = "http://" + url;
                    }
                    // Only "url" is replaced; fileName and savePath keep the values the watchers
                    // derived from the field text.
                    downloadInfo.put("url", url);
                    Intent intent = new Intent();
                    String savePath = downloadInfo.getString("savePath");
                    File file = new File(savePath);
                    try {
                        // The empty file reserves the name, so a later createDownloadInfo call for
                        // the same URL and folder sees it and picks a numbered name. An
                        // IOException is only logged, and the row is returned anyway.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The row travels back inside the result intent under "rowDownInfo".
                    IntentUtils.putRowExtra(intent, downloadInfo, "rowDownInfo");
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    UiUtils.showToast(R.string.download_path_error);

                }
            }
        });

        ed_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable url) {
                // Clearing the field below re-enters this watcher with empty text, which takes the
                // else branch and only blanks the name.
                if(ObjectUtils.isNotEmpty(url)){
                    if (ObjectUtils.isYoutubeUrl(url.toString().toLowerCase())) {
                        Toast.makeText(UrlInputAct.this, R.string.youtube_not, Toast.LENGTH_SHORT).show();
                        showYoutubeDialog();
                        ed_url.setText("");
                        return;
                    }
                    // Passing the current folder text keeps a chosen folder across URL edits;
                    // empty text makes createDownloadInfo fall back to the default save path.
                    String saveDirTxt = saveDir.getText()!=null?saveDir.getText().toString():"";
                    downloadInfo = FileTypeData.createDownloadInfo(url + "", saveDirTxt);

                    ViewDataUtils.fillViews(UiUtils.getDecorView(UrlInputAct.this), downloadInfo);
                }else{
                    // downloadInfo keeps its last value here; only the shown name is cleared.
                    fileName.setText("");
                }

            }
        });

        saveDir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A folder chosen or typed after the URL rebuilds the row there, under a free
                // name; only the name is shown again, so the two watchers don't call each other.
                if(ObjectUtils.isNotEmpty(ed_url.getText())){
                    downloadInfo = FileTypeData.createDownloadInfo(ed_url.getText() + "", editable + "");
                    fileName.setText(downloadInfo.getString("fileName"));
                }
            }
        });

        btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller gets the default cancelled
                // result.
                finish();
            }
        });
        // 申请权限
        requestStoragePermission();

            // The chooser opens at the default save path, and the chosen path is written into
            // saveDir, which fires the folder watcher above.
            img_sel_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ChooserDialog(UrlInputAct.this).withFilter(true, false).withStartFile(DownloadManager.getSavePath()).withChosenListener(new ChooserDialog.Result() {
                        @Override
                        public void onChoosePath(String path, File pathFile) {
                            // The trailing separator keeps the field in the same form
                            // createDownloadInfo gives folders.
                            saveDir.setText(path + File.separator);
                        }
                    }).build().show();
                }
            });
    }

    private void showYoutubeDialog() {
        // Shows the YouTube notice with only a confirm label; the second label is empty and the
        // last two arguments are null.
        UiUtils.createConfirmDialog(UrlInputAct.this,
                 this.getString(R.string.prompt),
                 this.getString(R.string.youtube_not),
                 this.getString(R.string.sure),
                 "", null, null).show();
     }

    /**
     * Runtime permission requests exist only from Android 6.0 (M) on, so older versions skip this.
     * The request asks for both permissions if either is missing; 11 is the request code reported
     * back to the permission result callback.
     */
    private void requestStoragePermission(){
        // 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] needPermission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, needPermission, 11);
            }
        }
    }

    /**
     * True only when both read and write storage are granted; unlike the request method, this
     * check has no version guard.
     */
    private boolean hasStoragePermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void loadNativeAd() {
        // Shows a native ad in R.id.native_ad_container through the base-class overload; onCreate
        // calls this before view injection.
        loadNativeAd(null, AdConfig.rewardAdId, R.id.native_ad_container, R.layout.ad_native_homemain, null);
    }
}
