// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and wires @OnClick / @OnItemClick methods of a handler object from a
 * view tree. The handler's class and its superclasses are scanned, up to the android/java ones.
 * Views that are not found are skipped (the field stays as it was).
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the @ContentView layout first, then injects from the activity's window. */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); isOwn(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = find(root, viewInject.value(), viewInject.parentId());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    int[] ids = onClick.value();
                    int[] parentIds = onClick.parentId();
                    for (int i = 0; i < ids.length; i++) {
                        int parentId = parentIds.length == 0 ? 0 : parentIds[Math.min(i, parentIds.length - 1)];
                        View view = find(root, ids[i], parentId);
                        if (view == null && parentId != 0) {
                            view = root.findViewById(ids[i]);
                        }
                        if (view != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    invoke(method, handler, v);
                                }
                            });
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                                    invoke(method, handler, parent, v, position, rowId);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private static boolean isOwn(Class<?> c) {
        return c != null && !c.getName().startsWith("android") && !c.getName().startsWith("java");
    }

    /** The view with the id, looked up inside the parent view when parentId is not 0. */
    private static View find(View root, int id, int parentId) {
        if (parentId == 0) {
            return root.findViewById(id);
        }
        View parent = root.findViewById(parentId);
        return parent == null ? null : parent.findViewById(id);
    }

    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.setAccessible(true);
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
