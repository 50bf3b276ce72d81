package com.landelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendStandIn;

import com.landelia.android.utils.AppStatusManager;

/** Runs the backend stand-in for the tests and drives the main looper while the app talks to it. */
public final class AppHarness {
    private static BackendStandIn backend;

    private AppHarness() {
    }

    /** Starts the stand-in once per JVM and points the app's addresses at it (before Urls is read). */
    public static synchronized void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStandIn(new File("stubs/backend"));
            System.setProperty("landelia.server", backend.start());
        }
    }

    /** Lets the main looper and the app's background requests run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10_000);
    }

    /** As waitFor, for at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The view and all views under it. */
    public static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** What a person sees: the activity, its visible texts, and the open dialog's texts. */
    public static String screen(Activity activity, Dialog dialog) {
        StringBuilder out = new StringBuilder("activity: " + activity.getClass().getName() + "\n");
        out.append("texts: ").append(texts(activity.getWindow().getDecorView())).append('\n');
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        return out.toString();
    }

    /** Writes a PNG of the activity's window with the open dialog's window drawn over its middle. */
    public static void screenshot(Activity activity, Dialog dialog, java.io.File png) throws java.io.IOException {
        View screen = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Builds and shows the activity that the given one started last. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        return startNext(from, type).get();
    }

    /** As openNext, with the controller that takes the screen through the rest of its lifecycle. */
    public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> startNext(Activity from, Class<T> type) {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page, else BaseActivity closes the screen
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The number of rows in the activity's list with the given id. */
    public static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Waits until the activity shows a visible text containing the given one. */
    public static boolean shows(Activity activity, String text) {
        return waitFor(() -> texts(activity.getWindow().getDecorView()).toString().contains(text));
    }

    /** Logs in through the app's own password login (LoginAndMainTest), for screens that need a login. */
    public static com.landelia.android.activity.login.LoginActivity logIn() {
        return LoginAndMainTest.logIn();
    }

    /** Logs in (LoginAndMainTest) and takes the main screen's start off, so the login screen can start others. */
    public static com.landelia.android.activity.login.LoginActivity loggedInHost() {
        com.landelia.android.activity.login.LoginActivity login = LoginAndMainTest.logIn();
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    /** Fails, printing the screen, unless the activity comes to show the text. */
    public static void assertShows(Activity activity, String text) {
        org.junit.Assert.assertTrue(screen(activity, null), shows(activity, text));
    }
}
