/* Stand-in for the obsez android-file-chooser library (not served by any registry here): a small folder chooser on an AlertDialog. */
package com.obsez.android.lib.filechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Activity activity;
    private boolean dirOnly;
    private boolean allowHidden;
    private String startPath;
    private Result listener;
    private AlertDialog dialog;
    private ListView listView;
    private File currentDir;
    private final List<File> entries = new ArrayList<File>();

    public ChooserDialog(Activity activity) {
        this.activity = activity;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String startPath) {
        this.startPath = startPath;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.listener = listener;
        return this;
    }

    public ChooserDialog build() {
        File dir = startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory();
        dir = dir.getAbsoluteFile();
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        currentDir = dir != null ? dir : new File("/");
        listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                // Clicking a file does nothing here, even outside directory-only mode; in the
                // library, such a click picks that file for the listener.
                if (f.isDirectory()) {
                    currentDir = f;
                    refresh();
                }
            }
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(currentDir.getAbsolutePath())
                .setView(listView)
                .setPositiveButton("选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onChoosePath(currentDir.getAbsolutePath(), currentDir);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        refresh();
        return this;
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
    }

    private void refresh() {
        entries.clear();
        List<String> names = new ArrayList<String>();
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }
        File[] listed = currentDir.listFiles();
        File[] children = listed != null ? listed : new File[0];
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File f : children) {
            if ((dirOnly && !f.isDirectory()) || (!allowHidden && f.getName().startsWith("."))) {
                continue;
            }
            entries.add(f);
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        dialog.setTitle(currentDir.getAbsolutePath());
    }
}
