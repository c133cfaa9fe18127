package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.ellelin.enginestub.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher activity sets up the platform layer and the engine, then the view's
 * renderer drives the engine frame by frame. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity as Android would and returns the engine's view. */
    public static AndroidGlView start(NativeAndroidActivity[] out) {
        NativeAndroidActivity activity = Robolectric.buildActivity(NativeAndroidActivity.class).setup().get();
        if (out != null) {
            out[0] = activity;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (AndroidGlView) content.getChildAt(0);
    }

    /** What the GL thread does once a surface exists: create, size, then draw frames. */
    public static void surfaceAndFrames(AndroidGlView view, int frames) throws InterruptedException {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int i = 0; i < frames; i++) {
            Thread.sleep(20); // the renderer draws at most 60 frames a second
            view.onDrawFrame(null);
        }
    }

    /** Runs the UI thread's posted work until the engine got that call after the mark. */
    public static EngineCalls.Call awaitIdling(int mark, String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EngineCalls.Call call = EngineCalls.await(mark, name, 25);
            if (call != null) {
                return call;
            }
        }
        throw new AssertionError(name + " never reached the engine: " + EngineCalls.since(mark));
    }

    @Test
    public void launcherStartsTheEngineAndDrivesFrames() throws Exception {
        int mark = EngineCalls.mark();
        NativeAndroidActivity[] activity = new NativeAndroidActivity[1];
        AndroidGlView view = start(activity);
        assertEquals(activity[0], AndroidModules.ContextProvider.getContext());

        surfaceAndFrames(view, 2);

        List<String> names = new ArrayList<>();
        for (EngineCalls.Call call : EngineCalls.since(mark)) {
            names.add(call.name);
        }
        System.out.println("Engine received: " + EngineCalls.since(mark));
        // onClassLoad comes once, when the platform layer is first loaded, before any onInit.
        List<EngineCalls.Call> everything = EngineCalls.since(0);
        assertEquals(1, EngineCalls.named(0, "onClassLoad").size());
        assertEquals("onClassLoad", everything.get(0).name);

        names.remove("onClassLoad");
        assertEquals("onInit", names.get(0));
        EngineCalls.Call created = EngineCalls.named(mark, "onCanvasCreated").get(0);
        DisplayMetrics metrics = activity[0].getResources().getDisplayMetrics();
        assertEquals(view.getWidth(), created.args[0]);
        assertEquals(view.getHeight(), created.args[1]);
        assertEquals(metrics.densityDpi, created.args[2]);
        assertEquals(metrics.density, created.args[3]);
        assertTrue(view.getWidth() > 0);
        assertEquals(1, EngineCalls.named(mark, "onStart").size());
        int start = names.indexOf("onStart");
        assertTrue(start > names.indexOf("onCanvasCreated"));
        assertEquals(List.of("onUpdate", "onDraw", "callPerformGc", "onUpdate", "onDraw", "callPerformGc"),
                names.subList(start + 1, names.size()));
    }
}
