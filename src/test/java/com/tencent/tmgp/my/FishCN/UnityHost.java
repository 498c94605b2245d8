/*
 * Replays a script of game calls against the launched activity and prints a transcript of what
 * each call caused. Each call is matched to a public method by name and argument count, its words
 * are turned into arguments, and the method is invoked. After each call the main looper is idled
 * so stub answers land, then the return value, any new toasts and any started activities are
 * printed.
 */
package com.tencent.tmgp.my.FishCN;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: does the Unity engine's part and no more. Android launches AdMobUnityActivity, then the
 * calls in the system property unity.calls ("method arg arg;method ...") are made on
 * AdMobUnityActivity.instance() as the game's scripts make them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// Sends the log, Unity messages included, to standard output along with the transcript.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AdMobUnityActivity.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		AdMobUnityActivity activity = AdMobUnityActivity.instance();
		ShadowApplication app = shadowOf(activity.getApplication());
		// Toasts shown during launch are counted here, so only the ones a call causes are printed.
		int toastsSeen = app.getShownToasts().size();
		// Without the property the split gives one empty call, which is skipped, so nothing runs.
		for (String call : System.getProperty("unity.calls", "").split(";")) {
			if (call.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + call);
			List<String> words = new ArrayList<>(Arrays.asList(call.trim().split(" +")));
			Method method = find(words.remove(0), words.size());
			Object[] args = new Object[method.getParameterCount()];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				// Arguments fill the parameters in order: a Context gets the activity, an int
				// parses the next word and any other type takes the word as it is; "m x 3" on
				// m(Context, String, int) passes the activity, "x" and 3.
				args[i] = type == Context.class ? activity
						: type == int.class ? (Object) Integer.parseInt(words.remove(0)) : words.remove(0);
			}
			Object value = method.invoke(activity, args);
			if (method.getReturnType() != void.class) {
				System.out.println("= " + value);
			}
			shadowOf(Looper.getMainLooper()).idle();
			List<Toast> toasts = app.getShownToasts();
			for (; toastsSeen < toasts.size(); toastsSeen++) {
				// The toast's text is read reflectively from the field named text on its shadow.
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
			}
			for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
				System.out.println("started: " + started.toUri(0));
			}
		}
	}

	// the public method of that name that takes that many arguments beside its Context parameters
	private static Method find(String name, int argumentCount) {
		// Returns the first match in getMethods order; Context parameters are left out of the
		// count because the host supplies them.
		for (Method method : AdMobUnityActivity.class.getMethods()) {
			long contexts = Arrays.stream(method.getParameterTypes()).filter(t -> t == Context.class).count();
			if (method.getName().equals(name) && method.getParameterCount() - contexts == argumentCount) {
				return method;
			}
		}
		throw new IllegalArgumentException("no public method " + name + " with " + argumentCount + " arguments");
	}
}
