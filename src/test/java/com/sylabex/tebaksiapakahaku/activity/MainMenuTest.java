/*
 * Robolectric tests that reach MainMenu the way the launcher does and follow its Main and Reset
 * buttons into Game, reading Game's screen through GameTest's helpers. Prefs are seeded before
 * launch, either to put the game past the end or to fill counters that Reset must wipe.
 */
package com.sylabex.tebaksiapakahaku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;

import com.sylabex.tebaksiapakahaku.R;

import gamedata.Prefs;
import riddles.RiddleBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The launcher screen, started as the launcher does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        // Resolving the class from the launcher intent checks that the manifest's launch activity
        // is MainMenu, not only that MainMenu works.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps "Main" and opens the Game it starts, if any. */
    private Game play(Activity menu) {
        menu.findViewById(R.id.btnmain).performClick();
        // Idling lets the click's work finish. A null intent means Main showed the finished dialog
        // instead of starting Game.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(Game.class, next).setup().get();
    }

    @Test
    public void theLauncherOpensTheMenuWhoseMainOpensLevelOneAndBackReturnsToIt() throws Exception {
        Activity menu = launch();
        assertEquals(MainMenu.class, menu.getClass());

        Game game = play(menu);
        assertEquals("Level 1", GameTest.text(game.findViewById(R.id.lbltitle)));
        GameTest.pressBack(game);

        assertTrue(game.isFinishing());
        // Back finishes only Game, leaving the menu underneath to return to.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void afterTheLastLevelMainShowsTheFinishedDialogAndNoGame() throws Exception {
        // The riddle count itself is the first value past the last level, and it is what
        // theLastLevelEndsTheGameAndTutupClosesIt leaves stored.
        Prefs.putInt(context, "jumlah_level", RiddleBank.riddles.length);
        Activity menu = launch();

        assertNull(play(menu));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permainan Selesai", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void resetStartsAgainFromLevelOneWithTenCoins() throws Exception {
        Prefs.putInt(context, "jumlah_level", RiddleBank.riddles.length);
        Prefs.putInt(context, "jumlah_koin", 3);
        Prefs.putInt(context, "jumlah_benar", 5);
        Activity menu = launch();

        // Reset runs before Main, so Game reads the cleared Prefs and shows the defaults.
        menu.findViewById(R.id.btnreset).performClick();
        Game game = play(menu);

        assertEquals("Level 1", GameTest.text(game.findViewById(R.id.lbltitle)));
        assertEquals("10", GameTest.text(game.findViewById(R.id.lblcoin)));
        assertEquals(0, Prefs.getInt(context, "jumlah_benar", 0));
        // Exactly two tap tones are played, one for Reset and one for Main; starting Game plays
        // none.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            assertEquals(ToneGenerator.TONE_PROP_BEEP, tone.type());
        }
    }
}
