/*
 * Reaches an activity's window views, walks view trees, checks the radio buttons that match a
 * value, inflates layouts, shows toasts, finishes an activity on click, and builds two-button
 * dialogs. getAllChildViews is the shared traversal: checkRadioButton uses it here, and
 * ViewDataUtils.fillViews uses it too. The toast helpers use the application context from
 * AppContext, so they need no activity, but they must run on a thread that has a Looper.
 */
package video.download.manager.downloadmanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import video.download.manager.downloadmanager.base.AppContext;

/**
 * UI工具类
 */

public class UiUtils {

    public static View getDecorView(Activity context) {
        return context.getWindow().getDecorView();
    }

    public static ViewGroup getContentView(Context context) {
        View view = getContextDecorView(context);
        // android.R.id.content is the frame holding the layout set by setContentView. Its first
        // child is that layout's root, and getChildAt returns null if no layout is set.
        ViewGroup content = view.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        return root;
    }

    public static View getContextDecorView(Context context) {
        // Any context that is not an Activity makes this cast throw ClassCastException.
        return ((Activity) context).getWindow().getDecorView();
    }

    /**
     * 获取所有的View
     *
     * @param root
     * @return
     */
    public static List<View> getAllChildViews(View root) {
        List<View> views = new ArrayList<View>();
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View view = vg.getChildAt(i);
                // A nested group is expanded by recursion, and each recursive call appends that
                // group after its descendants.
                if (view instanceof ViewGroup)
                    views.addAll(getAllChildViews(view));
                else
                    views.add(view);
            }
        }
        // The root is appended last, so a non-group root yields a one-element list. For example,
        // Linear{Text, Frame{Button}} gives [Text, Button, Frame, Linear].
        views.add(root);
        return views;
    }

    /**
     * 选中RadioGroup等容器中与值匹配的RadioButton
     *
     * @param rg
     * @param value
     */
    public static void checkRadioButton(View rg, String value) {
        if (rg != null) {
            List<View> allViews = getAllChildViews(rg);
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof RadioButton) {
                    RadioButton rb = (RadioButton) allViews.get(i);
                    // A tag is cast to String, so a non-String tag throws ClassCastException. The
                    // button text is used only when no tag is set.
                    String rbValue = rb.getTag() != null ? (String) rb
                            .getTag() : ("" + rb.getText());
                    // Every button whose value matches is checked, and a null value matches none.
                    if (rbValue.equals(value)) {
                        rb.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 将布局XML实例化为View
     *
     * @param context
     * @param layoutResId
     * @return
     */
    public static View inflateLayout(Context context, int layoutResId) {
        // With no parent, the layout params from the root element of the XML are not applied.
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    /**
     * 将布局XML实例化为View
     *
     * @param context
     * @param layoutResId
     * @param root
     * @param attachToRoot
     * @return
     */
    public static View inflateLayout(Context context, int layoutResId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutResId, root, attachToRoot);
    }

    public static void showToast(String msg) {
        Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int msgResId) {
        Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(msgResId), Toast.LENGTH_SHORT).show();
    }

    public static void setFinishOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The Activity check must come first because Activity is itself a ContextWrapper.
                // Only non-activity wrappers, such as a theme wrapper, fall through to the
                // base-context cast, which throws if that base is not an Activity.
                if (context instanceof Activity)
                    ((Activity) context).finish();
                else if (context instanceof ContextWrapper)
                    ((Activity) ((ContextWrapper) context).getBaseContext()).finish();
            }
        });
    }

    public static AlertDialog createConfirmDialog(Context context, String title, String message, String okText, String cancelText, DialogInterface.OnClickListener okLis, DialogInterface.OnClickListener cancelLis) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okLis)
                .setNegativeButton(cancelText, cancelLis).create();
        // The dialog is only created, so the caller must call show(). A null listener makes its
        // button simply dismiss the dialog.
        return dialog;
    }

    public static AlertDialog createEditDialog(Context context, String title, EditText edit, String okText, String cancelText, DialogInterface.OnClickListener okLis, DialogInterface.OnClickListener cancelLis) {
        // The EditText becomes the dialog's content view, so it must not already have a parent
        // when the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(edit)
                .setTitle(title)
                .setPositiveButton(okText, okLis)
                .setNegativeButton(cancelText, cancelLis).create();
        return dialog;
    }
}
