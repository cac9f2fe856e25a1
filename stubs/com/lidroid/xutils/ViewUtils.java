// Stands in for xUtils 2 ViewUtils: binds @ViewInject fields and @OnClick methods by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	/**
	 * Looks up the annotated ids under root for handler's class and its superclasses below the
	 * android/java ones. Ids that root lacks are skipped; a field whose type does not fit the view
	 * found throws IllegalArgumentException.
	 */
	public static void inject(final Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().matches("(android|java|javax)\\..*"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				View v = vi == null ? null : root.findViewById(vi.value());
				if (v != null) {
					f.setAccessible(true);
					try {
						f.set(handler, v);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null)
					continue;
				m.setAccessible(true);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (m.getParameterTypes().length == 0)
								m.invoke(handler);
							else
								m.invoke(handler, view);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							if (t instanceof RuntimeException)
								throw (RuntimeException) t;
							if (t instanceof Error)
								throw (Error) t;
							throw new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				};
				for (int id : oc.value()) {
					View v = root.findViewById(id);
					if (v != null)
						v.setOnClickListener(listener);
				}
			}
		}
	}
}
