/*
 * Base for Robolectric tests. Before each test it starts the server stub, points the app at the
 * stub through system properties and makes AsyncTasks run inline. After that, a test only calls
 * idle to deliver results to the main thread. Helpers store a registered student's settings,
 * launch MainActivity past registration, and turn the most recently started intent into a running
 * activity.
 */
package com.soltavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.login.BoardTempDbHelper;
import app.login.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.CollegeServer;

/**
 * Runs each test against a college server stub started in-process on a free port, with AsyncTasks
 * run in place, as a student of the seed data (Ravi Kumar, cse 2019) unless a test registers anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public CollegeServer server;
    public String portal;
    public Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the stub choose a port, read back through port() to build the portal
        // address.
        server = CollegeServer.start(0);
        portal = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("campus.portal", portal);
        System.setProperty("suggestion.url", portal + "suggestion.php");
        // Runnable::run executes background work at execute(), so only what the task posts back to
        // the main looper waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores what registration stores for the seed student Ravi, so MainActivity skips it. */
    public void registerRavi() {
        BoardTempDbHelper settings = new BoardTempDbHelper(context);
        // Token and base address are the two settings MainActivity reads to skip registration; the
        // base is a path under the stub.
        settings.setValue("4", "tok-ravi");
        settings.setValue("20", portal + "bcebgp/");
        UserPreferences preferences = new UserPreferences(context);
        preferences.save("MyName", "Ravi Kumar");
        preferences.save("MyRoll", "19CS001");
        preferences.save("MyMobile", "5550100001");
        preferences.save("MyBranch", "cse");
        preferences.save("MyStudySession", "2019");
    }

    /** Starts MainActivity as the launcher does, for a registered student. */
    public MainActivity launchRegistered() {
        registerRavi();
        // setup() creates, starts and resumes the activity; idle then delivers the results of the
        // four fetches started in onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
