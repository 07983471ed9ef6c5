/*
 * Binds DataRow values to view trees by name. collectTaggedViews builds a name-to-view map, where
 * the name is the view's tag, or else its id resource name, for every view it visits except the
 * children of a RadioGroup. fillViews instead walks every view through UiUtils.getAllChildViews
 * and matches row keys against id names only. setViewValue then converts the value to suit the
 * view's type. The tags "not_null" and "necessary" are validation markers and are never treated as
 * names.
 */
package video.download.manager.downloadmanager.utils;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.ResourceIds;

/**
 * View数据绑定
 */

public class ViewDataUtils {

    /**
     * 获取带有数据绑定的数据View
     *
     * @param parentView 父容器
     * @return
     */
    @SuppressLint("ResourceType")
    public static Map<String, View> collectTaggedViews(View parentView) {
        // LinkedHashMap keeps the order of first insertion. A later view with the same name
        // replaces the earlier one but keeps its position.
        Map<String, View> taggedViews = new LinkedHashMap<String, View>();
        if (parentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parentView;
            Object vgTag = vg.getTag();
            // A data tag takes precedence over the id. The id > 0 test skips views with no id.
            if (vgTag != null && isDataTag(vgTag))
                taggedViews.put(vgTag.toString(), vg);
            else if (vg.getId() > 0)
                taggedViews.put(
                        ResourceIds.getIdName(vg.getId()), vg);
            // Children of a RadioGroup are not collected, so the group appears as a single entry
            // whose value is applied through checkRadioButton.
            if (isRadioGroup(parentView) == false)
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View v = vg.getChildAt(i);
                    Object tag = v.getTag();
                    // As in the container check, "not_null" and "necessary" never become map keys.
                    if (tag != null && isDataTag(tag))
                        taggedViews.put(tag.toString(), v);
                    else if (v.getId() > 0)
                        taggedViews.put(
                                ResourceIds.getIdName(v.getId()), v);
                    // The recursive call puts the child again under the same key with the same
                    // view, then adds the child's descendants.
                    taggedViews.putAll(collectTaggedViews(v));
                }
        } else {
            Object tag = parentView.getTag();
            if (tag != null && isDataTag(tag))
                taggedViews.put(tag.toString(), parentView);
            else if (parentView.getId() > 0)
                taggedViews.put(
                        ResourceIds.getIdName(parentView.getId()), parentView);
        }
        return taggedViews;
    }

    /**
     * 判断tag是否为数据标识（不是"not_null"或"necessary"校验标记）
     *
     * @param tag
     * @return
     */
    private static boolean isDataTag(Object tag) {
        // Any tag that is not one of the two markers, including a non-String tag, counts as data
        // and becomes a key through toString.
        return !tag.equals("not_null") && !tag.equals("necessary");
    }

    private static boolean isRadioGroup(View view) {
        return view instanceof RadioGroup;
    }

    /**
     * 用DataRow中的数据填充Views
     *
     * @param rootView
     * @param row
     */
    @SuppressLint("ResourceType")
    public static void fillViews(View rootView, DataRow row) {
        List<View> allViews = UiUtils.getAllChildViews(rootView);
        for (int i = 0; i < allViews.size(); i++) {
            View view = allViews.get(i);
            // Views without an id are skipped, because fillViews matches by id name only, never by
            // tag.
            if (view.getId() <= 0) continue;
            String viewName = ResourceIds.getIdName(view.getId());
            Object value = row.get(viewName);
            // A value is written only when the row actually holds the key, so views whose names
            // are absent keep their current state.
            if (ObjectUtils.isNotNull(viewName) && row.containsKey(viewName) && ObjectUtils.isNotNull(value)) {
                setViewValue(view, value);
            }
        }
    }

    /**
     * 给一个View设置特定的值
     *
     * @param view
     * @param value
     */
    public static void setViewValue(View view, Object value) {
        // CheckBox and Switch are tested before TextView because both extend TextView; otherwise
        // they would receive text instead of a checked state. String matching is case-sensitive,
        // so "TRUE" leaves the box unchecked.
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(value instanceof Boolean ? (Boolean) value : value.equals("true"));
        } else if (view instanceof Switch) {
            Switch sw = (Switch) view;
            if (value instanceof Boolean) {
                sw.setChecked((Boolean) value);
            } else {
                sw.setChecked(value.equals("true"));
            }
        } else if (view instanceof RadioGroup) {
            // The RadioGroup branch must come before the final ViewGroup branch, so a group's
            // value selects a button instead of being split as a list.
            UiUtils.checkRadioButton((RadioGroup) view, value.toString());
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value + "");
        } else if (view instanceof ProgressBar) {
            // The value is turned into text, and progress is set only when that text passes the
            // numeric check.
            if (ObjectUtils.isNumeric(value + ""))
                ((ProgressBar) view).setProgress(Integer.parseInt(value + ""));
        } else if (view.getTag() != null && isDataTag(view.getTag()) && view instanceof ViewGroup && value != null) {
            // Example: the value "a,b" checks each CheckBox whose tag, or text when it has no tag,
            // is "a" or "b", and leaves the other boxes unchanged.
            List<String> values = ObjectUtils.toList(value.toString().split(","));
            List<View> flatList = flattenViews(view);
            for (View child : flatList) {
                if (child instanceof CheckBox) {
                    CheckBox cb = (CheckBox) child;
                    String cbValue = cb.getTag() != null ? "" + cb.getTag() : "" + cb.getText();
                    if (values.contains(cbValue)) {
                        cb.setChecked(true);
                        // Removing a matched entry means each listed value checks at most one box,
                        // the first one in flattened order, so "a,a" is needed to check two boxes
                        // tagged "a".
                        values.remove(cbValue);
                    }
                }
            }
        }
    }

    /**
     * Views平铺
     *
     * @param root
     * @return
     */
    public static List<View> flattenViews(View root) {
        // Unlike getAllChildViews, each group is listed before its children and is kept whatever
        // its id, while leaf views without an id are dropped.
        List<View> views = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            views.add(vg);
            for (int i = 0; i < vg.getChildCount(); i++) {
                View view = vg.getChildAt(i);
                if (view instanceof ViewGroup) {
                    views.addAll(flattenViews(view));
                } else if (view.getId() > 0)
                    views.add(view);
            }
        } else if (root.getId() > 0)
            views.add(root);
        return views;
    }
}
