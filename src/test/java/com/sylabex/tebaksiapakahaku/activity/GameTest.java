/*
 * Robolectric tests that drive Game only through its views: keys are found by letter, boxes by
 * position, help options through the latest popup and verdicts through the latest alert dialog.
 * Each test starts from fresh storage, so level 1 and 10 coins hold unless setProgress seeds other
 * values. The asserted coins are traced from that start: plus 2 for a right answer, minus 2 for a
 * wrong one, and 1, 2 or 3 for the three helps.
 */
package com.sylabex.tebaksiapakahaku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylabex.tebaksiapakahaku.R;

import gamedata.Prefs;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import riddles.RiddleBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game screen as a player would: by the keys' letters, the boxes, the help popup and
 * the dialogs' buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Upper-cased because key() compares it with the keys' text character by character.
     */
    private static final String FIRST_ANSWER = RiddleBank.answers[0].toUpperCase();
    /** The first answer backwards, which is not a palindrome. */
    private static final String WRONG_ANSWER = new StringBuilder(FIRST_ANSWER).reverse().toString();

    private Game start() {
        // setup() carries the activity through create, start and resume and makes it visible, so
        // its views are laid out and clickable.
        return Robolectric.buildActivity(Game.class).setup().get();
    }

    private static void setProgress(int level, int coins) {
        Prefs.putInt(RuntimeEnvironment.getApplication(), "jumlah_level", level);
        Prefs.putInt(RuntimeEnvironment.getApplication(), "jumlah_koin", coins);
    }

    private static int pref(String key) {
        // Defaulting to -1 lets a test tell when a key was never written, as
        // helpIsRefusedWithTooFewCoins does for jumlah_bantuan.
        return Prefs.getInt(RuntimeEnvironment.getApplication(), key, -1);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<TextView> children(Game game, int... layouts) {
        // Takes the direct children in layout order, the top keypad row before the bottom one, so
        // the indices follow what the player sees.
        List<TextView> views = new ArrayList<>();
        for (int layout : layouts) {
            ViewGroup group = game.findViewById(layout);
            for (int i = 0; i < group.getChildCount(); i++) {
                views.add((TextView) group.getChildAt(i));
            }
        }
        return views;
    }

    private static List<TextView> keys(Game game) {
        return children(game, R.id.layout_keypad_top, R.id.layout_keypad_bottom);
    }

    private static List<TextView> boxes(Game game) {
        return children(game, R.id.layout_kolom);
    }

    /** The first shown key holding the letter. */
    private static TextView key(Game game, char letter) {
        for (TextView key : keys(game)) {
            // Hidden keys are skipped, so typing a letter twice needs two visible keys holding it;
            // a missing key fails the test with an AssertionError.
            if (key.getVisibility() == View.VISIBLE && key.getText().charAt(0) == letter) {
                return key;
            }
        }
        throw new AssertionError("no key " + letter);
    }

    private static void type(Game game, String letters) {
        for (char letter : letters.toCharArray()) {
            key(game, letter).performClick();
        }
    }

    private static void help(Game game, int button) {
        game.findViewById(R.id.btHelp).performClick();
        // The popup is fetched from the application shadow as the most recently created one, and
        // then its option is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    private static AlertDialog dialog() {
        // Idling the main looper first runs any posted work, so a dialog shown through the looper
        // exists before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pressBack(Game game) {
        // Both halves are sent, as a device sends them, because the framework's back handling
        // completes on the up event.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsTheLevelRiddleCoinsBoxesAndKeysInTheBundledFont() {
        Game game = start();

        assertEquals("Level 1", text(game.findViewById(R.id.lbltitle)));
        assertTrue(text(game.findViewById(R.id.lblsoal)).endsWith(RiddleBank.riddles[0]));
        assertEquals("10", text(game.findViewById(R.id.lblcoin)));
        assertEquals(FIRST_ANSWER.length(), boxes(game).size());
        assertEquals(12, keys(game).size());
        StringBuilder letters = new StringBuilder();
        for (TextView key : keys(game)) {
            letters.append(key.getText());
        }
        // deleteCharAt(-1) throws when a letter is missing, so this loop checks that the keys hold
        // every answer letter as often as it occurs; an answer like BALL needs two L keys.
        for (char letter : FIRST_ANSWER.toCharArray()) {
            letters.deleteCharAt(letters.indexOf(String.valueOf(letter)));
        }
        // TypefaceUtils.load caches by path, so getting the same instance proves the title was
        // inflated with the bundled font.
        assertSame(TypefaceUtils.load(game.getAssets(), "fonts/GothamRoundedBold.ttf"),
                ((TextView) game.findViewById(R.id.lbltitle)).getTypeface());
    }

    @Test
    public void aKeyFillsTheFirstEmptyBoxAndHides() {
        Game game = start();
        TextView key = key(game, FIRST_ANSWER.charAt(0));

        key.performClick();

        assertEquals(FIRST_ANSWER.substring(0, 1), boxes(game).get(0).getText().toString());
        assertEquals(View.INVISIBLE, key.getVisibility());
    }

    @Test
    public void aTappedBoxEmptiesShowsItsKeyAndIsRefilledBeforeLaterBoxes() {
        Game game = start();
        TextView first = key(game, FIRST_ANSWER.charAt(0));
        type(game, FIRST_ANSWER.substring(0, 2));

        // Box 0 holds the first letter and box 1 the second; emptying box 0 must bring back
        // exactly the key that filled it.
        boxes(game).get(0).performClick();

        assertEquals("", boxes(game).get(0).getText().toString());
        assertEquals(View.VISIBLE, first.getVisibility());
        // The freed key goes to box 0, the first empty box, not to the slot after box 1.
        first.performClick();
        assertEquals(FIRST_ANSWER.substring(0, 2),
                boxes(game).get(0).getText().toString() + boxes(game).get(1).getText());
    }

    @Test
    public void anEmptiedBoxNoLongerShowsTheKeyThatFilledIt() {
        Game game = start();
        TextView b = key(game, FIRST_ANSWER.charAt(1));
        type(game, FIRST_ANSWER.substring(0, 2));
        boxes(game).get(0).performClick();
        boxes(game).get(1).performClick();
        // After both boxes are emptied, b refills box 0 and box 1 is empty again; tapping that
        // empty box must not reveal b, which box 0 still holds.
        b.performClick();

        boxes(game).get(1).performClick();

        assertEquals(View.INVISIBLE, b.getVisibility());
    }

    @Test
    public void aCorrectAnswerShowsBenarAndLanjutOpensTheNextLevelWithTwoMoreCoins() {
        Game game = start();
        type(game, FIRST_ANSWER);

        AlertDialog dialog = dialog();
        assertEquals("BENAR", text(dialog.findViewById(R.id.lbltitle)));
        assertEquals("+2", text(dialog.findViewById(R.id.lblbonus_coin)));
        assertTrue(text(dialog.findViewById(R.id.lblJawaban)).endsWith(FIRST_ANSWER));
        dialog.findViewById(R.id.btnlanjut).performClick();

        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(Game.class.getName(), next.getComponent().getClassName());
        assertTrue(game.isFinishing());
        // Starting the recorded intent as a new activity shows the next level as Game reads it
        // from Prefs: 10 coins plus the bonus of 2 makes 12.
        Game level2 = Robolectric.buildActivity(Game.class, next).setup().get();
        assertEquals("Level 2", text(level2.findViewById(R.id.lbltitle)));
        assertEquals("12", text(level2.findViewById(R.id.lblcoin)));
    }

    @Test
    public void aWrongAnswerShowsSalahAndCobaLagiReplaysTheLevelWithTwoCoinsLess() {
        Game game = start();
        type(game, WRONG_ANSWER);

        AlertDialog dialog = dialog();
        assertEquals("SALAH", text(dialog.findViewById(R.id.lbltitle)));
        assertEquals("-2", text(dialog.findViewById(R.id.lblbonus_coin)));
        dialog.findViewById(R.id.btncoba_lagi).performClick();

        // The wrong answer is counted in jumlah_salah, and the replay opens level 1 with 10 minus
        // 2 coins.
        assertEquals(1, pref("jumlah_salah"));
        Game again = Robolectric.buildActivity(Game.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("Level 1", text(again.findViewById(R.id.lbltitle)));
        assertEquals("8", text(again.findViewById(R.id.lblcoin)));
    }

    @Test
    public void progressAndCountersAreKeptInPrefs() {
        Game game = start();
        // The hint fills box 0, so typing the rest of the answer completes it. The coins run 10,
        // minus 1 for the hint, plus 2 for the answer, giving 11.
        help(game, R.id.btBukaHurufAwal);
        type(game, FIRST_ANSWER.substring(1));
        dialog().findViewById(R.id.btnlanjut).performClick();

        // jumlah_level 1 is what shows as Level 2.
        assertEquals(1, pref("jumlah_level"));
        assertEquals(11, pref("jumlah_koin"));
        assertEquals(1, pref("jumlah_benar"));
        assertEquals(1, pref("jumlah_bantuan"));
    }

    @Test
    public void theHelpPopupClosesByItsBackButtonAndByTheBackKey() {
        Game game = start();
        help(game, R.id.btBack);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // help() both opened the popup and pressed its back button, so the popup is already
        // closed.
        assertFalse(popup.isShowing());

        game.findViewById(R.id.btHelp).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The back key closes only the popup, and the activity keeps running.
        pressBack(game);

        assertFalse(popup.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aHintOpensOneCorrectLetterForOneCoin() {
        Game game = start();

        // The hint writes one correct letter into box 0 only, and charges its coin in both the
        // label and Prefs.
        help(game, R.id.btBukaHurufAwal);

        assertEquals(FIRST_ANSWER.substring(0, 1), boxes(game).get(0).getText().toString());
        assertEquals("", boxes(game).get(1).getText().toString());
        assertEquals("9", text(game.findViewById(R.id.lblcoin)));
        assertEquals(9, pref("jumlah_koin"));
    }

    @Test
    public void aHintOnAWrongLetterShowsItsKeyAgain() {
        Game game = start();
        TextView wrong = null;
        for (TextView key : keys(game)) {
            // The loop has no break, so it keeps the last key whose letter differs from the
            // answer's first letter; that key then fills box 0.
            if (FIRST_ANSWER.charAt(0) != key.getText().charAt(0)) {
                wrong = key;
            }
        }
        wrong.performClick();

        help(game, R.id.btBukaHurufAwal);

        assertEquals(FIRST_ANSWER.substring(0, 1), boxes(game).get(0).getText().toString());
        // The hint replaced the wrong letter, so its key must be visible again.
        assertEquals(View.VISIBLE, wrong.getVisibility());
    }

    @Test
    public void aHintTakesNoKeyThatAnotherBoxHolds() {
        Game game = start();
        char first = FIRST_ANSWER.charAt(0);
        // A non-matching key fills box 0, so the key with the first letter, found below, goes into
        // box 1.
        for (TextView key : keys(game)) {
            if (key.getText().charAt(0) != first) {
                key.performClick();
                break;
            }
        }
        TextView held = key(game, first);
        held.performClick();

        help(game, R.id.btBukaHurufAwal);
        // Emptying the hinted box 0 must not free held, which box 1 still owns.
        boxes(game).get(0).performClick();

        assertEquals(View.INVISIBLE, held.getVisibility());
    }

    @Test
    public void aHintThatCompletesTheRowShowsBenar() {
        Game game = start();
        type(game, FIRST_ANSWER.substring(0, FIRST_ANSWER.length() - 1));
        // With one box still empty, no verdict dialog has been shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        help(game, R.id.btBukaHurufAwal);

        assertEquals("BENAR", text(dialog().findViewById(R.id.lbltitle)));
    }

    @Test
    public void removingWrongKeysLeavesOnlyTheAnswersLettersForTwoCoins() {
        Game game = start();

        help(game, R.id.btHapusHuruf);

        int shown = 0;
        for (TextView key : keys(game)) {
            if (key.getVisibility() == View.VISIBLE) {
                // Every key still shown holds an answer letter, and at least as many remain as the
                // answer is long, so the answer can still be typed; 10 minus 2 leaves 8 coins.
                assertTrue(FIRST_ANSWER.indexOf(key.getText().charAt(0)) >= 0);
                shown++;
            }
        }
        assertTrue(shown >= FIRST_ANSWER.length());
        assertEquals("8", text(game.findViewById(R.id.lblcoin)));
    }

    @Test
    public void skippingFillsTheAnswerForThreeCoinsAndEarnsNothing() {
        Game game = start();

        help(game, R.id.btLompatiLevel);

        AlertDialog dialog = dialog();
        assertEquals("BENAR", text(dialog.findViewById(R.id.lbltitle)));
        // Skipping reports a win with no bonus. The coins go from 10, minus 3, to 7, and the level
        // still advances.
        assertEquals("+0", text(dialog.findViewById(R.id.lblbonus_coin)));
        dialog.findViewById(R.id.btnlanjut).performClick();
        assertEquals(1, pref("jumlah_level"));
        assertEquals(7, pref("jumlah_koin"));
    }

    @Test
    public void helpIsRefusedWithTooFewCoins() {
        // Each help is tried with one coin below its price: 2 for skipping, 1 for removing keys, 0
        // for a hint. Each refusal shows a toast and changes nothing.
        setProgress(0, 2);
        Game game = start();

        help(game, R.id.btLompatiLevel);
        assertEquals("Jumlah koin tidak cukup", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        setProgress(0, 1);
        game = start();
        help(game, R.id.btHapusHuruf);
        assertEquals(12, keys(game).stream().filter(key -> key.getVisibility() == View.VISIBLE).count());
        setProgress(0, 0);
        game = start();
        help(game, R.id.btBukaHurufAwal);
        assertEquals("", boxes(game).get(0).getText().toString());

        // Three refusals make three toasts. The coins stay at 0, and jumlah_bantuan was never
        // written, hence -1.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("0", text(game.findViewById(R.id.lblcoin)));
        assertEquals(-1, pref("jumlah_bantuan"));
    }

    @Test
    public void theLastLevelEndsTheGameAndTutupClosesIt() {
        int last = RiddleBank.riddles.length - 1;
        // last is the final zero-based level, so solving it leaves jumlah_level equal to the
        // riddle count.
        setProgress(last, 10);
        Game game = start();
        type(game, RiddleBank.answers[last].toUpperCase());
        dialog().findViewById(R.id.btnlanjut).performClick();

        AlertDialog finished = dialog();
        assertEquals("Permainan Selesai", shadowOf(finished).getTitle().toString());
        finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Tutup click is handled through the main looper, so the looper is idled before
        // checking that Game finishes without starting another level.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // This is the value that MainMenu compares against to show the finished dialog.
        assertEquals(RiddleBank.riddles.length, pref("jumlah_level"));
    }

    @Test
    public void theBackButtonAndTheBackKeyLeaveTheGame() {
        Game game = start();
        game.findViewById(R.id.btnback).performClick();
        assertTrue(game.isFinishing());

        game = start();
        pressBack(game);
        assertTrue(game.isFinishing());
    }

    @Test
    public void keysBoxesAndAnswersPlayDistinctSounds() {
        Game game = start();
        key(game, FIRST_ANSWER.charAt(0)).performClick();
        // One key tap and one box tap make two tap tones; the box is emptied, so the full answer
        // can still be typed.
        boxes(game).get(0).performClick();
        type(game, FIRST_ANSWER);

        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        int tap = ToneGenerator.TONE_PROP_BEEP;
        List<Integer> expected = new ArrayList<>(List.of(tap, tap));
        for (int i = 0; i < FIRST_ANSWER.length(); i++) {
            // One tap per typed letter, then the correct-answer tone.
            expected.add(tap);
        }
        expected.add(ToneGenerator.TONE_PROP_ACK);
        assertEquals(expected, tones);

        // The earlier tones stay in the list, so only the last one is checked for the wrong
        // answer.
        type(start(), WRONG_ANSWER);
        List<ShadowToneGenerator.Tone> played = ShadowToneGenerator.getPlayedTones();
        assertEquals(ToneGenerator.TONE_PROP_NACK, played.get(played.size() - 1).type());
    }
}
