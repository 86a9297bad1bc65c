// Stand-in for the butterfork library's @ContentView: an activity's layout, title and app-bar settings.
package com.fenvolin.lib.butterfork.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    /** Layout resource id of the content. */
    int value();

    /** Title string resource id, 0 for none. */
    int title() default 0;

    /** Whether the screen has an app bar with a Topbar. */
    boolean appbar() default true;

    /** Whether the app bar lies over the content instead of above it. */
    boolean overlay() default false;
}
