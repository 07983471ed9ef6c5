/*
 * Fills fields marked with ViewInject by reflection. The entry points walk the target's class
 * chain and pass each class to injectFields. injectFields looks up every annotated field in that
 * class and sets it to the view it finds.
 */
package video.download.manager.downloadmanager.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;

/**
 * 根据@ViewInject注解为字段注入View：先按tag查找，再按资源id查找
 */
public class ViewInjector {

    public static void injectActivity(Activity activity) {
        Class<?> c = activity.getClass();
        // Stops before Activity itself, so only fields declared in the app's own activity classes
        // are scanned; a failure in one class does not stop the rest.
        for (; c != Activity.class; c = c.getSuperclass()) {
            try {
                injectFields(activity, null, c);
            } catch (Exception ex) {
            }
        }
    }

    public static void inject(Object pageObj, View container) {
        if (null != pageObj.getClass().getSuperclass()) {
            Class<?> c = pageObj.getClass();
            for (; c != Object.class; c = c.getSuperclass()) {
                try {
                    injectFields(pageObj, container, c);
                } catch (Exception ex) {
                }
            }
        }
        // The null class makes injectFields process the target's own class again, this time
        // outside any catch.
        injectFields(pageObj, container, null);
    }

    public static void injectView(View view) {
        inject(view, view);
    }

    public static void injectFields(Object target, View view, Class<?> cl) {
        Class<?> c = cl == null ? target.getClass() : cl;
        try {
            Field[] fs = c.getDeclaredFields();
            for (Field field : fs) {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    field.setAccessible(true);
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    int resId = inject.viewId();
                    String label = inject.label();
                    Window window = null;
                    // For an activity or a view, the passed container is ignored and the search
                    // root becomes the window's decor view or the target itself.
                    if (target instanceof Activity) {
                        window = ((Activity) target).getWindow();
                        view = window.getDecorView();

                    } else if (target instanceof View) {
                        view = (View) target;
                    }

                    // An empty label falls back to the field name; for example, a field named
                    // titleTv matches a view tagged "titleTv".
                    if (TextUtils.isEmpty(label)) {
                        label = field.getName();
                    }
                    if(view.findViewWithTag(label)!=null){
                        field.set(target, view.findViewWithTag(label));
                        continue;
                    }
                    // A viewId of 0 means none was given, so the id is resolved from the field
                    // name through ResourceIds.
                    if (resId == 0) {
                        resId = ResourceIds.getId(field.getName());// 根据变量的名字查找id
                    }
                    // When neither tag nor id finds a view, the field keeps its current value.
                    if(view.findViewById(resId)!=null){
                        field.set(target, view.findViewById(resId));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
