/*
 * Stand-in for xUtils 2 (not served by any registry): injects @ViewInject fields and @OnClick
 * methods of one class by reflection. A view that is not found leaves the field or click alone.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, new Finder(activity, null));
	}

	public static void inject(View view) {
		inject(view, new Finder(null, view));
	}

	public static void inject(Object handler, View view) {
		inject(handler, new Finder(null, view));
	}

	public static void inject(Object handler, Activity activity) {
		inject(handler, new Finder(activity, null));
	}

	private static void inject(Object handler, Finder finder) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			try {
				// parentId is ignored here, whereas xUtils 2 looks the id up inside the view with
				// that parentId when one is set.
				View view = finder.find(viewInject.value());
				if (view != null) {
					field.setAccessible(true);
					field.set(handler, view);
				}
			} catch (Throwable e) {
				Log.e("ViewUtils", "inject " + field.getName(), e);
			}
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				// The OnClick parentId is ignored here as well, so each id is looked up in the
				// whole activity or root view.
				View view = finder.find(id);
				if (view != null) {
					view.setOnClickListener(new ClickListener(handler, method));
				}
			}
		}
	}

	private static class Finder {
		private final Activity activity;
		private final View view;

		Finder(Activity activity, View view) {
			this.activity = activity;
			this.view = view;
		}

		View find(int id) {
			if (activity != null) {
				return activity.findViewById(id);
			}
			return view == null ? null : view.findViewById(id);
		}
	}

	private static class ClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		ClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(handler, v);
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
}
