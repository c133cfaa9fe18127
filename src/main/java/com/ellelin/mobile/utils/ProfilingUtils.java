package com.ellelin.mobile.utils;

public class ProfilingUtils {
    private ProfilingUtils() {
    }

    public interface ProfilingConstants {
        public static final String PREF_KEY_UPDATE = "PROF_UPD";
        public static final String PREF_KEY_GC = "PROF_GC";
        public static final String PREF_KEY_FPS = "PROF_FPS";
        public static final String PREF_KEY_MOTION = "PROF_MOTION";
        public static final String PREF_KEY_DRAW = "PROF_DRAW";
        public static final String PREF_KEY_PROF_ENABLED = "PROF_ENABLED";
        public static final String PREF_KEY_INSTRUMENT_ENABLED = "INSTRUMENT_ENABLED";
    }

    public static class FpsMeter {
        static final float SECOND_IN_MILLIS = 1000f;
        private final int MAX_TICKS;
        private int fps = 0;
        private int lastTickNum = 0;
        private long millisPassed = 0;

        /**
         * @param ticks how often FPS should be calculated and updated
         */
        public FpsMeter(int ticks) {
            this.MAX_TICKS = ticks;
        }

        /**
         * Update FPS. Simple wrapper of {@link #tick(long, long)}
         * @param timestamp
         * @param dt
         */
        public void update(long timestamp, long dt){
            tick(timestamp, dt);
        }

        /**
         * Makes a tick on fps meter
         *
         * @param timestamp not used
         * @param timestampDiff
         */
        public void tick(final long timestamp, final long timestampDiff) {
            millisPassed += timestampDiff;

            // lastTickNum starts at 0, so the first tick computes fps from a single frame. After
            // that, fps is recomputed every MAX_TICKS ticks. A ticks value of 0 makes the modulo
            // throw.
            if (lastTickNum % MAX_TICKS == 0) {
                // Skipping the division when no time passed keeps the previous fps instead of an
                // infinite value.
                if (millisPassed != 0) {
                    // Example: 30 ticks summing 500 ms gives 30 / 0.5 = 60 fps.
                    fps = (int) (MAX_TICKS / (millisPassed / SECOND_IN_MILLIS));
                }
                millisPassed = 0;
                lastTickNum = 0;
            }
            lastTickNum++;
        }

        /**
         * @return current fps value
         */
        public int get() {
            return fps;
        }

    }

}
