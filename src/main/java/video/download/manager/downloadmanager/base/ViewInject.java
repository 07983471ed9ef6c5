/*
 * Runtime-visible field annotation carrying a view resource id, defaulting to 0, and a label,
 * defaulting to empty.
 */
package video.download.manager.downloadmanager.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** resource id */
    int viewId() default 0;

    String label() default "";
}
