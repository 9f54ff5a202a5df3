package com.evmevik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Shared helpers: the server replacement is up and reset before each test; Volley answers are awaited. */
@RunWith(AppTestBase.HostRunner.class)
public abstract class AppTestBase {
    /** Robolectric as the host: like Android, it installs the manifest's providers (FirebaseInitProvider) first. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped) throws Throwable {
            Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
            env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
            super.beforeTest(sandbox, method, bootstrapped);
        }
    }

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** The session the seeded user (demo / demo123, id 1) has after signing in. */
    protected void signIn() {
        SharedPreferences.Editor ed = context.getSharedPreferences("teraSession", 0).edit();
        ed.putString("uId", "1").putString("uFullName", "Demo User").putString("uUserName", "demo")
                .putString("uMobile", "9876543210").putString("uEmail", "demo@example.com").apply();
    }

    /** Makes the server answer this path with 401, on which Volley asks the request's retry policy. */
    protected static void refuse(String path) {
        StubServer.set("status." + path, "401");
    }

    /** The requests the server has had for this path since the last reset. */
    protected static int hits(String path) throws Exception {
        try (Scanner s = new Scanner(new URL("http://service.example/stub/set").openStream(), "UTF-8")) {
            Matcher m = Pattern.compile("\"hits\\." + Pattern.quote(path) + "\":\"(\\d+)\"").matcher(s.useDelimiter("\\A").next());
            return m.find() ? Integer.parseInt(m.group(1)) : 0;
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Idles the main looper until the condition holds (about 10 s at most). */
    protected static boolean waitFor(Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return true;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
