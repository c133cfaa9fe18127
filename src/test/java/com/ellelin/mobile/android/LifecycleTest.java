/*
 * Checks that activity lifecycle events, touches, the back key, sensors, memory warnings and the
 * soft keyboard reach the engine, and on which thread. Each test launches the activity, whose
 * content view holds the AndroidGlView first and, while the keyboard is open, a text field last.
 * Engine calls are read from EngineCalls after a mark and compared as name[args] strings. drain()
 * waits for the GL thread's queue and field() for the main looper's, so each check sees everything
 * posted so far.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ellelin.enginestub.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The activity's lifecycle, touch and sensors, low memory and the soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Milliseconds to wait for an engine call or for the GL queue to drain.
     */
    private static final long WAIT = 5000;

    private ActivityController<NativeAndroidActivity> controller;
    private AndroidGlView view;

    private void launch() {
        controller = Robolectric.buildActivity(NativeAndroidActivity.class).setup();
        // The GL view is the content's first child; field() relies on any later child being the
        // keyboard's text field.
        view = (AndroidGlView) content().getChildAt(0);
    }

    private ViewGroup content() {
        return controller.get().findViewById(android.R.id.content);
    }

    /** Waits until the GL thread has run everything queued so far. */
    private void drain() throws InterruptedException {
        // GLSurfaceView runs queued events in order, so once this latch opens, everything queued
        // before it has run.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(WAIT, TimeUnit.MILLISECONDS));
    }

    private static List<String> calls(int mark, String... names) {
        List<String> result = new ArrayList<>();
        for (EngineCalls.Call call : EngineCalls.since(mark)) {
            // No names keeps every call since the mark, in the order recorded.
            if (names.length == 0 || List.of(names).contains(call.name)) {
                result.add(call.toString());
            }
        }
        return result;
    }

    @Test
    public void pauseSuspendResumeUnpauseAndFinishReachTheEngineOnTheGlThread() throws Exception {
        launch();
        int mark = EngineCalls.mark();
        // Focus is lost twice; the list below has one onPause and one onSuspend, so the repeated
        // loss adds no call.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(false);
        controller.pause();
        view.suspend();
        // Read without waiting, so these calls are expected to be recorded by the time pause() and
        // suspend() return.
        assertEquals(List.of("onPause[]", "onSuspend[]"), calls(mark));
        controller.resume();
        assertEquals("onResume[]", calls(mark).get(2));
        // Regaining focus after resume is what the engine hears as onUnpause.
        controller.windowFocusChanged(true);
        controller.get().finish();
        // finish() reaches the engine as onStop, which may arrive later, so it is awaited.
        assertTrue(EngineCalls.await(mark, "onStop", WAIT) != null);
        assertEquals(List.of("onPause[]", "onSuspend[]", "onResume[]", "onUnpause[]", "onStop[]"), calls(mark));
        for (EngineCalls.Call call : EngineCalls.since(mark)) {
            // Every call, not only the awaited one, must have been made on the GL thread.
            assertTrue(call.thread.startsWith("GLThread"));
        }
    }

    private static MotionEvent touch(int action, long time, int... xy) {
        // xy holds one x, y pair per pointer, and pointer ids run 0, 1, and so on in that order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time is fixed at 100, the event time is time, and pressure and size are 1.
        return MotionEvent.obtain(100, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesBackKeyAndSensorsReachTheEngineOnTheNextFrame() throws Exception {
        // The sensors are added before launch(), so the activity finds them when it registers its
        // listeners.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(accelerometer);
        launch();
        int mark = EngineCalls.mark();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 101, 10, 20));
        // ACTION_POINTER_DOWN for the pointer at index 1: 5 | (1 << 8) gives 261.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(secondDown, 102, 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 103, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 104, 11, 21));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[] {1, 2, 3}).build(), gyroscope);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {4, 5, 6}).build(), accelerometer);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(new float[] {7, 8, 9}).build());
        // Nothing reaches the engine until a frame has run.
        assertEquals(List.of(), calls(mark));

        StartTest.surfaceAndFrames(view, 1);
        List<String> input = calls(mark, "setupMotion", "addMotion", "fireMotion", "onRotate", "onAccelerate");
        // The back key arrives as setupMotion with action 6 at 0, 0 and pointer 0, but its last
        // argument is not fixed. Entry 14, which comes after 3 + 4 + 4 + 3 touch entries, is
        // therefore replaced before the list compare.
        assertTrue(input.get(14).startsWith("setupMotion[6, 0, 0, 0, "));
        input.set(14, "back");
        // Engine action codes are 0 for down, 1 for up, 2 for move and 4 for a second pointer
        // down. Each touch gives setupMotion(action, x, y, pointer id, time) for the acting
        // pointer, addMotion for every pointer, then fireMotion. The back key's down and up
        // together give one setupMotion with no addMotion.
        assertEquals(List.of(
                "setupMotion[0, 10, 20, 0, 101]", "addMotion[10, 20, 0]", "fireMotion[]",
                "setupMotion[4, 30, 40, 1, 102]", "addMotion[10, 20, 0]", "addMotion[30, 40, 1]", "fireMotion[]",
                "setupMotion[2, 11, 21, 0, 103]", "addMotion[11, 21, 0]", "addMotion[31, 41, 1]", "fireMotion[]",
                "setupMotion[1, 11, 21, 0, 104]", "addMotion[11, 21, 0]", "fireMotion[]",
                "back", "fireMotion[]",
                "onRotate[1.0, 2.0, 3.0]", "onAccelerate[4.0, 5.0, 6.0]"), input);
    }

    @Test
    public void trimMemoryAndLowMemoryReachTheEngineOnTheRenderingThread() throws Exception {
        launch();
        int mark = EngineCalls.mark();
        controller.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // A running-low trim level is reported as onLowMemory and must arrive on the GL thread.
        assertTrue(EngineCalls.await(mark, "onLowMemory", WAIT).thread.startsWith("GLThread"));
        mark = EngineCalls.mark();
        controller.get().getApplication().onLowMemory();
        assertTrue(EngineCalls.await(mark, "onLowMemory", WAIT).thread.startsWith("GLThread"));
    }

    private TextView field() {
        // Keyboard changes are posted to the main looper, so they run before the view tree is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = content();
        // Returns null when the GL view is the only child, meaning no keyboard field is showing.
        return content.getChildCount() > 1 ? (TextView) content.getChildAt(content.getChildCount() - 1) : null;
    }

    @Test
    public void keyboardShowsTheTextFiltersTypingAndReportsTheFinalTextOnDone() throws Exception {
        launch();
        int mark = EngineCalls.mark();
        NativeApp.keyboard(true, "abc");
        TextView field = field();
        assertTrue(field.isFocused());
        assertEquals(field, controller.get().getWindow().getCurrentFocus());
        assertEquals("abc", field.getText().toString());
        // The caret is placed at the end of the given text, 3 for abc.
        assertEquals(3, field.getSelectionStart());
        assertEquals(1, field.getMaxLines());
        InputMethodManager keyboard = (InputMethodManager) controller.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        InputConnection connection = field.onCreateInputConnection(new EditorInfo());
        // The characters between d and e are filtered out, so only d and e are appended.
        connection.commitText("d\uD83D\uDE00\u2764e", 1);
        assertEquals("abcde", field.getText().toString());
        // Each accepted change is reported with the whole text, not just the inserted part.
        assertEquals("abcde", EngineCalls.await(mark, "onInputListenerTextChanged", WAIT).args[0]);
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        NativeApp.keyboard(false, "");
        // The finished report may be queued on the GL thread; draining first makes the list check
        // complete.
        drain();
        assertEquals(List.of("onInputListenerFinished[abcde]"), calls(mark, "onInputListenerFinished"));
        // Closing removes the field from the content view and hides the soft input.
        assertEquals(null, field());
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void enterBackReopenAndCloseEachReportTheTextOnce() throws Exception {
        launch();
        int mark = EngineCalls.mark();
        // Closing when no field is open reports nothing.
        NativeApp.keyboard(false, "");
        NativeApp.keyboard(true, "one");
        // Opening again while a field is open finishes the previous text, one, then shows two.
        NativeApp.keyboard(true, "two");
        assertEquals("two", field().getText().toString());
        assertEquals(field(), controller.get().getWindow().getCurrentFocus());
        // Enter finishes the text, two, just as Done does.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        NativeApp.keyboard(true, "three");
        assertEquals(field(), controller.get().getWindow().getCurrentFocus());
        // Back before the IME handles it closes the field and reports three.
        controller.get().getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        NativeApp.keyboard(true, "four");
        NativeApp.keyboard(false, "");
        assertEquals(null, field());
        drain();
        // Text set by keyboard() itself is not reported as a change, so only the four finished
        // calls appear.
        assertEquals(List.of("onInputListenerFinished[one]", "onInputListenerFinished[two]",
                "onInputListenerFinished[three]", "onInputListenerFinished[four]"),
                calls(mark, "onInputListenerFinished", "onInputListenerTextChanged"));
    }
}
