/*
 * Thin static wrappers over one private SharedPreferences file, so every screen reads and writes
 * progress under the same int keys.
 */
package gamedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's progress (level, coins, counters), kept in the app's SharedPreferences so it
 * outlives the activity and the app.
 */
public final class Prefs {
    private static final String FILE = "gamedata";

    private Prefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // A key that was never written, or was wiped by clear, yields the caller's defaultValue.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Forgets all progress, so the game starts again from level 1 with the starting coins.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
