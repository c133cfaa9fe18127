/*
 * Stand-in for Play Games' com.google.android.gms.games.achievement.AchievementBuffer: the loaded
 * achievements; closing it releases them.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Offers only iteration; the real buffer also has getCount and get(index).
 */
public final class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        if (achievements == null) {
            throw new IllegalStateException("AchievementBuffer is closed");
        }
        return achievements.iterator();
    }

    public void close() {
        achievements = null;
    }
}
