package cn.jalmetia.client3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpUtils;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.ProvinceCityDao;
import cn.jalmetia.client3.utils.SharedPrefHelper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simpleframework.xml.core.Persister;

import standin.XmlServiceStandIn;

/**
 * Runs the app under Robolectric against the service stand-in on 127.0.0.1:18375 (R.string.link).
 * Each test starts from the stand-in's seed data and from fresh app statics, as a new process
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static XmlServiceStandIn service;

	@BeforeClass
	public static void startService() {
		// Started once per test class and shared by all its tests. The port has to be the one
		// R.string.link points at, or the app's requests go nowhere.
		service = XmlServiceStandIn.start(18375);
	}

	@After
	public void resetProcess() throws Exception {
		// Every test leaves the service and the app's statics as a new process would find them. A
		// singleton left set would keep the previous test's application context and data.
		service.reset();
		setStatic(JalmetiaUtils.class, "instance", null);
		setStatic(SharedPrefHelper.class, "sp", null);
		setStatic(SharedPrefHelper.class, "spHelper", null);
		// These fields are emptied in place rather than replaced. Each must be a non-null
		// Collection or Map, or the cast or clear() below throws.
		for (String name : new String[] { "proNames", "ProCityBean", "all" }) {
			Field field = ProvinceCityDao.class.getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(null);
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else {
				((Map<?, ?>) value).clear();
			}
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper until no thread is running the app's code (requests, uploads, file
	 * copies) and nothing is left to run, so replies have reached the screens.
	 */
	protected static void settle() {
		// A 20 s cap turns background work that never ends into a failed test instead of a hung
		// run.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Threads that ended during the first idle may have posted replies, so the looper is
			// run again. Those handlers may start new threads, so it checks once more before
			// returning.
			if (!appThreadRunning()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!appThreadRunning()) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, without the assertion below.
				return;
			}
		}
		throw new AssertionError("the app's background work did not finish");
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			// The test thread is skipped because the tests themselves live under cn.jalmetia, so
			// its own stack would always match.
			if (entry.getKey() == Thread.currentThread() || !entry.getKey().isAlive()) {
				continue;
			}
			// A thread of the app's own class (HttpTask…) counts from its start, before its first frame.
			if (entry.getKey().getClass().getName().startsWith("cn.jalmetia.")) {
				return true;
			}
			// Pooled or plain threads count only while one of their frames is app code.
			for (StackTraceElement frame : entry.getValue()) {
				if (frame.getClassName().startsWith("cn.jalmetia.")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lets the app's requests finish, then hands each screen body (null: no reply) in place of
	 * the reply waiting for it on the main looper, as a server that answers so would.
	 */
	protected static void replyWith(String body) throws Exception {
		while (appThreadRunning()) {
			Thread.sleep(10);
		}
		// Reads the main queue's pending messages through the platform's private linked list
		// (mMessages, then next). Only app handlers' messages get the new body, and they are
		// changed before settle() delivers them.
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith("cn.jalmetia.")) {
				m.obj = body;
			}
		}
		settle();
	}

	/** Runs steps while the stand-in answers route with what change makes of its usual reply. */
	protected static void withReply(String route, UnaryOperator<String> change, Runnable steps) {
		// The route must already be in the map, or the wrapped reply fails on a null. The finally
		// block puts the usual reply back even when a step throws.
		Map<String, Function<Object, String>> routes = ReflectionHelpers.getField(service, "routes");
		Function<Object, String> usual = routes.get(route);
		routes.put(route, rq -> change.apply(usual.apply(rq)));
		try {
			steps.run();
		} finally {
			routes.put(route, usual);
		}
	}

	/** Starts an activity from an Intent, through its whole start-up, and lets its requests finish. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible before
		// the requests it started are awaited.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The next activity the given one started. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first view under root that shows the given text, or null. */
	protected static TextView findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Signs in as the stand-in's member with that user name, keeping in prefs what a login keeps
	 * there (LoginFragment): the member's id and name, the hash of the password, the signed-in flag.
	 */
	protected static Map<String, String> signIn(String userName) {
		for (Map<String, String> user : service.table("user")) {
			if (userName.equals(user.get("userName"))) {
				// Opens the prefs first so that the setters below have a handle. resetProcess
				// drops that handle after every test.
				SharedPrefHelper.getSp(RuntimeEnvironment.getApplication());
				SharedPrefHelper.setBoolean("is_login", true);
				// Table values are strings. An id or userType that is not a number throws
				// NumberFormatException here.
				SharedPrefHelper.setInt("user_id", Integer.parseInt(user.get("id")));
				SharedPrefHelper.setString("user_name", userName);
				SharedPrefHelper.setString("user_password", SharedPrefHelper.hash(user.get("password")));
				SharedPrefHelper.setInt("user_type", Integer.parseInt(user.get("userType")));
				return user;
			}
		}
		throw new AssertionError("no member " + userName);
	}

	/** The stand-in's reply to a GET of path, read the way the app reads every reply. */
	protected static Response fetch(String path) throws Exception {
		// The body is parsed with the same Persister and Response type the app uses, so a reply
		// the app cannot read fails here too.
		return new Persister().read(Response.class,
				HttpUtils.getInstance().executeHttpGet(service.baseUrl() + path));
	}

}
