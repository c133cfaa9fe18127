package com.ellelin.mobile.android;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch or key event as the engine takes it: the kind, the coordinates and id of the pointer the
 * event is about, its time, and every pointer down at that moment.
 */
public final class AndroidMotionEvent {
    public static final int TOUCH_DOWN = 0;
    public static final int TOUCH_UP = 1;
    public static final int TOUCH_MOVE = 2;
    public static final int TOUCH_CANCEL = 3;
    public static final int POINTER_DOWN = 4;
    public static final int POINTER_UP = 5;
    public static final int BACK_KEY = 6;

    public static final class Pointer {
        public final int x;
        public final int y;
        public final int id;

        Pointer(int x, int y, int id) {
            this.x = x;
            this.y = y;
            this.id = id;
        }
    }

    public final int typeId;
    public final int x;
    public final int y;
    public final int id;
    public final long time;
    public final List<Pointer> pointers = new ArrayList<>();

    private AndroidMotionEvent(int typeId, int x, int y, int id, long time) {
        this.typeId = typeId;
        this.x = x;
        this.y = y;
        this.id = id;
        this.time = time;
    }

    /**
     * A key event with no pointer, such as the back key (typeId 6), timed on the clock of touch
     * events (uptime).
     */
    public static AndroidMotionEvent create(int typeId) {
        return new AndroidMotionEvent(typeId, 0, 0, 0, SystemClock.uptimeMillis());
    }

    /**
     * Returns null for the actions the engine does not take (hover, outside and the like).
     */
    public static AndroidMotionEvent create(MotionEvent event) {
        int typeId;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                typeId = TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                typeId = TOUCH_UP;
                break;
            case MotionEvent.ACTION_MOVE:
                typeId = TOUCH_MOVE;
                break;
            case MotionEvent.ACTION_CANCEL:
                typeId = TOUCH_CANCEL;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                typeId = POINTER_DOWN;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                typeId = POINTER_UP;
                break;
            default:
                return null;
        }
        int index = event.getActionIndex();
        AndroidMotionEvent result = new AndroidMotionEvent(typeId, (int) event.getX(index),
                (int) event.getY(index), event.getPointerId(index), event.getEventTime());
        for (int i = 0; i < event.getPointerCount(); i++) {
            result.pointers.add(new Pointer((int) event.getX(i), (int) event.getY(i), event.getPointerId(i)));
        }
        return result;
    }
}
