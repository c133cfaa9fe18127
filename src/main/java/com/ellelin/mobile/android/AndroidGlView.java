/*
 * An OpenGL ES 2 surface that acts as its own renderer and connects Android input and lifecycle
 * events to NativeApp. Touch events, back presses and gyroscope and accelerometer readings arrive
 * on other threads and wait in lists guarded by touchSync. The GL thread drains these lists at the
 * start of each drawn frame, before update, draw and garbage collection. Lifecycle calls are
 * posted to the GL thread with queueEvent; resume and suspend block the caller until that work
 * finishes, while pause and unpause return at once.
 */
package com.ellelin.mobile.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.LogcatReader;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.Runner;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("ViewConstructor")
public class AndroidGlView extends GLSurfaceView implements SensorEventListener, GLSurfaceView.Renderer {
    private static final boolean profiling = false;
    private static final long targetFPS = 60l;

    /**
     * When the queues are drained, back-key events are appended after the queued touches, so
     * within one frame a back press is delivered after any touches.
     */
    private final List<AndroidMotionEvent> pointerQueue = new ArrayList<AndroidMotionEvent>();
    private final List<AndroidMotionEvent> backQueue = new ArrayList<AndroidMotionEvent>();

    private final List<float[]> accelerations = new ArrayList<float[]>();
    private final List<float[]> rotations = new ArrayList<float[]>();

    /**
     * Guards both event queues and both sensor lists, which the UI, sensor and GL threads all
     * touch.
     */
    private final Object touchSync = new Object();

    /**
     * started limits NativeApp.start to the first surface change; suspended and paused stop a
     * repeated lifecycle call from being forwarded twice.
     */
    private boolean started = false;
    private boolean suspended = false;
    private boolean paused = false;
    private final AndroidSoundPlayer soundPlayer;
    private final AndroidMusicPlayer musicPlayer;
    private final DisplayMetrics displayMetrics;
    private final SensorManager sensorManager;

    private long drawTimestamp = System.currentTimeMillis();

    private LogcatReader logcatReader = new LogcatReader();

    private static final String PREF_KEY_READ_LOGS = "PREF_LOGREAD";

    public AndroidGlView(Activity activity, AndroidSoundPlayer soundPlayer, AndroidMusicPlayer musicPlayer, DisplayMetrics displayMetrics) {
        super(activity);
        this.soundPlayer = soundPlayer;
        this.musicPlayer = musicPlayer;
        this.displayMetrics = displayMetrics;
        // Code that hands work to RenderingThreadRunner has it run on this view's GL thread.
        RenderingThreadRunner.init(new Runner() {
            public void run(Runnable runnable) {
                AndroidGlView.this.queueEvent(runnable);
            }
        });
        // setEGLContextClientVersion and setEGLConfigChooser must be called before setRenderer.
        // The chooser argument false asks for a config with no depth buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(false);
        setRenderer(this);
        setZOrderOnTop(true);
        setRenderMode(RENDERMODE_CONTINUOUSLY);

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        JavaSampler.enabled(profiling);
    }

    public void stop() {
        queueEvent(new Runnable() {
            public void run() {
                NativeApp.stop();
            }
        });
    }

    /**
     * onResume must come first so the GL thread is running to take the queued event. The caller
     * holds r's monitor while queueing, so the synchronized run cannot start, and cannot call
     * notifyAll, until wait releases that monitor, and the wake-up cannot be lost. A failure
     * inside run is logged, and notifyAll still releases the caller.
     */
    public void resume() {
        if (suspended) {
            onResume();
            suspended = false;
            // The sensors that suspend stopped are read again.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            Runnable r = new Runnable() {
                public synchronized void run() {
                    try {
                        soundPlayer.onResume();
                        musicPlayer.onResume();
                        NativeApp.resume();
                    } catch (Throwable t) {
                        NativeApp.serverLogFatalError(null, "Error on resume", t.toString());
                    }
                    notifyAll();
                }
            };
            synchronized (r) {
                queueEvent(r);
                try {
                    r.wait();
                } catch (InterruptedException ex) {
                    NativeApp.serverLogFatalError(null, "Interrupted while waiting for resume", ex.toString());
                }
            }
        }
    }

    /**
     * Works like resume in reverse: the native suspend runs before the players are suspended.
     * onPause is called only after the wait, because the queued event needs the GL thread still
     * running.
     */
    public void suspend() {
        if (!suspended) {
            suspended = true;
            sensorManager.unregisterListener(this);

            Runnable r = new Runnable() {
                public synchronized void run() {
                    try {
                        NativeApp.suspend();
                        soundPlayer.onSuspend();
                        musicPlayer.onSuspend();
                    } catch (Throwable t) {
                        NativeApp.serverLogFatalError(null, "Error on suspend", t.toString());
                    }
                    notifyAll();
                }
            };

            synchronized (r) {
                queueEvent(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    NativeApp.serverLogFatalError(null, "Interrupted while waiting for suspend", e.toString());
                }
            }

            onPause();
        }
    }

    /**
     * Unlike suspend, this leaves the sensors registered and the GL thread running, and it returns
     * before the posted work has run.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            queueEvent(new Runnable() {
                public void run() {
                    try {
                        NativeApp.pause();
                        soundPlayer.onPause();
                        musicPlayer.onPause();
                        sendDeviceLogs();
                    } catch (Throwable t) {
                        NativeApp.serverLogFatalError(null, "Error on pause", t.toString());
                    }
                }
            });
        }
    }

    public void unpause() {
        if (paused) {
            paused = false;
            queueEvent(new Runnable() {
                public void run() {
                    try {
                        soundPlayer.onUnpause();
                        musicPlayer.onUnpause();
                        NativeApp.unpause();
                    } catch (Throwable t) {
                        NativeApp.serverLogFatalError(null, "Error on unpause", t.toString());
                    }
                }
            });
        }
    }

    public void onSurfaceCreated(GL10 ignored, EGLConfig config) {
        int w = getWidth();
        int h = getHeight();
        NativeApp.canvasCreated(w, h, displayMetrics.densityDpi, displayMetrics.density);
    }

    /**
     * The first size change also starts the native app, then clears the window background on the
     * UI thread, since this callback runs on the GL thread.
     */
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        NativeApp.canvasSizeChanged(width, height);
        if (!started) {
            NativeApp.start();
            started = true;
            final Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    activity.getWindow().setBackgroundDrawable(null);
                }
            });
        }
    }

    /**
     * 1000 / 60 gives 16 ms in integer division, and a frame is drawn only when at least that much
     * time has passed; the overshoot is kept in drawTimestamp. With drawTimestamp 1000 and time
     * 1020, diff is 20, the frame is drawn, and drawTimestamp becomes 1016, so the next draw can
     * happen from 1032. After a long gap the timestamp moves forward only 16 ms per drawn frame,
     * so every callback draws until it catches up.
     */
    @SuppressLint("WrongCall")
    public void onDrawFrame(GL10 gl10) {
        try {
            long time = System.currentTimeMillis();
            long roundTime = 1000 / targetFPS;
            long diffTime = time - drawTimestamp;
            if (diffTime >= roundTime) {
                drawTimestamp = time - (diffTime - roundTime);

                if (profiling) {
                    sampledDrawFrame();
                } else {
                    defaultDrawFrame();
                }

            }
            checkReadLogs();
        } catch (Throwable t) {
            NativeApp.serverLogFatalError(String.format("%s catch error", getClass().getCanonicalName()), t.getMessage(), Log.getStackTraceString(t));
        }
    }

    private void checkReadLogs() {
    }

    private void sendDeviceLogs() {
        if (!logcatReader.isActive()) {

        }
    }

    /**
     * Runs the same steps as defaultDrawFrame, timing each one under its own JavaSampler label and
     * flushing the samples at the end.
     */
    private void sampledDrawFrame() {
        JavaSampler.measure("motion-events");
        processEvents();
        JavaSampler.finish("motion-events");
        JavaSampler.measure("update");
        NativeApp.callUpdate();
        JavaSampler.finish("update");
        JavaSampler.measure("draw");
        NativeApp.callDraw();
        JavaSampler.finish("draw");
        JavaSampler.measure("gc");
        NativeApp.performGc();
        JavaSampler.finish("gc");
        JavaSampler.flush();
    }

    private void defaultDrawFrame() {
        processEvents();
        NativeApp.callUpdate();
        NativeApp.callDraw();
        NativeApp.performGc();
    }


    public void onBackButtonPressed() {
        synchronized (touchSync) {
            backQueue.add(AndroidMotionEvent.create(AndroidMotionEvent.BACK_KEY));
        }
    }

    /**
     * Each event becomes one setupMotion call, one addMotion call per pointer, and a fireMotion
     * call. The lock is held through the native calls, so touch and sensor callbacks block until
     * the drain ends. Within a frame, rotations are delivered before accelerations.
     */
    private void processEvents() {
        synchronized (touchSync) {
            pointerQueue.addAll(backQueue);
            backQueue.clear();
            for (AndroidMotionEvent e : pointerQueue) {
                NativeApp.setupMotion(e.typeId, e.x, e.y, e.id, e.time);
                for (AndroidMotionEvent.Pointer p : e.pointers) {
                    NativeApp.addMotion(p.x, p.y, p.id);
                }
                NativeApp.fireMotion();
            }

            pointerQueue.clear();

            for (float[] f : rotations) {
                NativeApp.onRotate(f[0], f[1], f[2]);
            }

            for (float[] f : accelerations) {
                NativeApp.onAccelerate(f[0], f[1], f[2]);
            }
            accelerations.clear();
            rotations.clear();
        }
    }

    /**
     * Returns true only when AndroidMotionEvent.create produced an event.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        AndroidMotionEvent motionEvent = AndroidMotionEvent.create(event);
        if (motionEvent != null) {
            synchronized (touchSync) {
                pointerQueue.add(motionEvent);
            }
        }
        return motionEvent != null;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The values array is cloned so each queued reading keeps its own numbers; readings from other
     * sensor types are ignored.
     */
    public void onSensorChanged(SensorEvent event) {
        synchronized (touchSync) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                rotations.add(event.values.clone());
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerations.add(event.values.clone());
            }
        }
    }
}
