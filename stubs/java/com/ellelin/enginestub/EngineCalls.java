/*
 * Part of the engine stand-in (stubs/native/engine.c), not of the platform layer: the list of
 * calls the stand-in engine received, with their arguments (arrays copied in full) and the thread
 * each came on, for runs and tests to read.
 */
package com.ellelin.enginestub;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineCalls {
    public static final class Call {
        public final String name;
        public final Object[] args;
        public final String thread;

        Call(String name, Object[] args, String thread) {
            this.name = name;
            this.args = args;
            this.thread = thread;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private EngineCalls() {
    }

    /** Called by the engine stand-in for every native method. */
    public static void record(String name, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg != null && arg.getClass().isArray()) {
                int length = Array.getLength(arg);
                Object copy = Array.newInstance(arg.getClass().getComponentType(), length);
                System.arraycopy(arg, 0, copy, 0, length);
                args[i] = copy;
            }
        }
        synchronized (calls) {
            calls.add(new Call(name, args, Thread.currentThread().getName()));
            calls.notifyAll();
        }
    }

    /** How many calls have been recorded so far: a mark to read the later ones from. */
    public static int mark() {
        synchronized (calls) {
            return calls.size();
        }
    }

    /** The calls recorded since the mark. */
    public static List<Call> since(int mark) {
        synchronized (calls) {
            return new ArrayList<>(calls.subList(mark, calls.size()));
        }
    }

    /** The calls with that name recorded since the mark. */
    public static List<Call> named(int mark, String name) {
        List<Call> result = new ArrayList<>();
        for (Call call : since(mark)) {
            if (call.name.equals(name)) {
                result.add(call);
            }
        }
        return result;
    }

    /** Waits up to timeoutMillis for a call with that name after the mark; returns it, or null. */
    public static Call await(int mark, String name, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (calls) {
            while (true) {
                for (Call call : calls.subList(mark, calls.size())) {
                    if (call.name.equals(name)) {
                        return call;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }
}
