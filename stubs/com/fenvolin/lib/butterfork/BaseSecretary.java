// Stand-in for the butterfork library's generated-secretary base: a <Class>_Secretary supplies its class's ContentView.
package com.fenvolin.lib.butterfork;

import com.fenvolin.lib.butterfork.annotation.ContentView;

public class BaseSecretary<T> {

    public ContentView getContentView() {
        return null;
    }

    /**
     * The ContentView of target: from the first "<Class>_Secretary" found walking up target's class
     * chain, else from a @ContentView annotation on the class chain; null when there is none.
     */
    public static ContentView findContentView(Object target) {
        ClassLoader loader = target.getClass().getClassLoader();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Class<?> secretary = Class.forName(c.getName() + "_Secretary", true, loader);
                if (BaseSecretary.class.isAssignableFrom(secretary)) {
                    ContentView contentView = ((BaseSecretary<?>) secretary.getDeclaredConstructor().newInstance()).getContentView();
                    if (contentView != null) {
                        return contentView;
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // no secretary for this class: look at its superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create secretary of " + c.getName(), e);
            }
            ContentView annotation = c.getAnnotation(ContentView.class);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }
}
