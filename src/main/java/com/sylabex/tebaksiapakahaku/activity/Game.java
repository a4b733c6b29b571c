/*
 * Runs one riddle level per activity instance. onCreate reads the saved level and coin count from
 * Prefs, shows the matching riddle from RiddleBank, and builds one answer box per answer letter
 * plus twelve letter keys that hold the answer's letters among random ones. Tapping a key fills
 * the next empty box and tapping a box returns its letter; a box's tag records which key filled it
 * so that key can be shown again. When the last box is filled, checkAnswer opens a result dialog
 * whose button saves counters and coins and restarts this activity, so the next instance reloads
 * its state from Prefs. The help popup spends coins to reveal a letter, hide unused keys or skip
 * the level.
 */
package com.sylabex.tebaksiapakahaku.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylabex.tebaksiapakahaku.R;

import gamedata.Prefs;
import riddles.RiddleBank;

import java.util.ArrayList;
import java.util.Random;

public class Game extends BaseActivity {
    /**
     * Replaced each time help is opened; onBackPressed checks it so that Back closes the popup
     * before leaving the screen.
     */
    private PopupWindow helpPopup;
    /**
     * Twelve on-screen keys; index i is the value a filled answer box stores as its tag.
     */
    TextView[] letterButtons;
    /**
     * One box per answer character, in answer order; checkAnswer joins their texts left to right.
     */
    TextView[] answerBoxes;
    String question;
    String answer;

    /**
     * Zero-based index into RiddleBank.riddles and answers; shown to the player as level + 1.
     */
    int level;
    int coins;
    /**
     * Coins added on a correct answer; skipLevel sets it to 0 so a skipped level earns nothing.
     */
    int correctBonus = 2;
    int wrongPenalty = 2;

    /**
     * Coin prices of skipLevel, eliminateWrongLetters and revealCorrectLetter; each of these shows
     * a toast and stops when coins are below its price.
     */
    int skipCost = 3;
    int eraseCost = 2;
    int hintCost = 1;

    /**
     * Screen width divided by 7, set in onCreate; it is the key size and the base for the answer
     * box width.
     */
    int buttonSize = 0;
    TextView coinLabel;


    @Override
    protected void showGameFinishedDialog() {
        // Cannot be cancelled by Back or by an outside touch, so Tutup is the only way out, and it
        // finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permainan Selesai");
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Klik tombol 'Reset' jika ingin bermain dari awal");
        builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                overridePendingTransition(R.anim.slide_in, R.anim.none);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_shape_green);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.YELLOW);
    }

    //Puts the chosen key's letter into the first empty answer box
    void fillAnswerSlot(int idx) {
        playSound(0);
        // Only the first empty box is filled; when every box is full the loop changes nothing and
        // the key stays visible.
        for (int i = 0; i < answerBoxes.length; i++) {
            if (answerBoxes[i].getText().toString().equalsIgnoreCase("")) {
                answerBoxes[i].setText(letterButtons[idx].getText().toString().toUpperCase());
                // The tag links the box to the key it came from; removeLetter and
                // revealCorrectLetter parse it back into a key index.
                answerBoxes[i].setTag("" + idx);
                letterButtons[idx].setVisibility(View.INVISIBLE);
                break;
            }
        }

        // if the last box is filled, check the answer
        if (!answerBoxes[answerBoxes.length - 1].getText().toString().equalsIgnoreCase("")) {
            checkAnswer();
        }
    }

    //Clears an answer box and shows its key again
    void removeLetter(int idx) {
        playSound(0);
        answerBoxes[idx].setText("");
        // An empty box has no tag, so there is no key to restore.
        if (answerBoxes[idx].getTag() != null) {
            letterButtons[Integer.parseInt(answerBoxes[idx].getTag().toString())].setVisibility(View.VISIBLE);
            // Once the tag is dropped, a later tap on this empty box leaves the keys alone.
            answerBoxes[idx].setTag(null);
        }
    }

    //Method for checking player answers
    void checkAnswer() {
        // Letters are joined in box order and compared once the last box is added. Case is ignored
        // because boxes hold upper-case letters. A match opens the correct-result dialog, a
        // mismatch the wrong-result one.
        String guess = "";
        for (int i = 0; i < answerBoxes.length; i++) {
            guess = guess + answerBoxes[i].getText().toString();

            if (i == answerBoxes.length - 1) {
                if (answer.equalsIgnoreCase(guess)) {
                    showResultDialog(0);
                } else {
                    showResultDialog(1);
                }
            }
        }
    }

    void eliminateWrongLetters() {
        if (coins < eraseCost) {
            Toast.makeText(getApplicationContext(), "Jumlah koin tidak cukup", Toast.LENGTH_SHORT).show();

            return;
        }

        int helpCount = Prefs.getInt(getApplicationContext(), "jumlah_bantuan", 0);
        Prefs.putInt(getApplicationContext(), "jumlah_bantuan", helpCount + 1);

        coins -= eraseCost;

        Prefs.putInt(getApplicationContext(), "jumlah_koin", coins);
        coinLabel.setText(coins + "");

        for (int i = 0; i < letterButtons.length; i++) {

            // The inner loop breaks on the first matching answer letter, so reaching the last
            // index without a match means the letter is absent. An empty answer runs no iterations
            // and hides nothing.
            for (int k = 0; k < answer.length(); k++) {
                if (letterButtons[i].getText().toString().equalsIgnoreCase("" + answer.charAt(k)))
                    break;

                if (k == answer.length() - 1)
                    letterButtons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills every box with the answer, charges skipCost and zeroes correctBonus, then lets
     * checkAnswer open the correct-result dialog.
     */
    void skipLevel() {
        if (coins < skipCost) {
            Toast.makeText(getApplicationContext(), "Jumlah koin tidak cukup", Toast.LENGTH_SHORT).show();
            return;
        }

        int helpCount = Prefs.getInt(getApplicationContext(), "jumlah_bantuan", 0);
        Prefs.putInt(getApplicationContext(), "jumlah_bantuan", helpCount + 1);

        for (int i = 0; i < answerBoxes.length; i++) {
            answerBoxes[i].setText(String.valueOf(answer.charAt(i)).toUpperCase());
            answerBoxes[i].setTag("" + i);
        }

        // True for any non-empty answer, since the loop above wrote to every box.
        if (!answerBoxes[answerBoxes.length - 1].getText().toString().equalsIgnoreCase("")) {
            correctBonus = 0;
            coins -= skipCost;

            Prefs.putInt(getApplicationContext(), "jumlah_koin", coins);
            coinLabel.setText(coins + "");

            checkAnswer();
        }
    }

    // gameResult 0 means a correct answer, anything else a wrong one
    void showResultDialog(int gameResult) {
        // On a correct answer the button saves one more jumlah_benar, level + 1 and coins +
        // correctBonus, then shows the game-finished dialog after the last riddle or restarts Game
        // for the next level. On a wrong answer it saves one more jumlah_salah and coins -
        // wrongPenalty, then restarts Game on the same level, since jumlah_level is left
        // unchanged.
        View view = getLayoutInflater().inflate(R.layout.view_info_game, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_shape_green);

        TextView lbltitle = view.findViewById(R.id.lbltitle);
        TextView lblbonus = view.findViewById(R.id.lblbonus_coin);
        TextView lblJawaban = view.findViewById(R.id.lblJawaban);

        TextView btn;

        if (gameResult == 0) {
            playSound(1);
            // Example: with 7 coins a correct answer saves 9, while skipping from 7 saves 4 in
            // skipLevel and then 4 + 0 here.
            lblbonus.setText("+" + correctBonus);
            lbltitle.setText("BENAR");
            lblJawaban.setText("Jawabannya :\n" + answer.toUpperCase());
            btn = view.findViewById(R.id.btnlanjut);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    int correctCount = Prefs.getInt(getApplicationContext(), "jumlah_benar", 0);
                    Prefs.putInt(getApplicationContext(), "jumlah_benar", correctCount + 1);
                    Prefs.putInt(getApplicationContext(), "jumlah_level", level + 1);
                    // coinLabel is not refreshed here; the next Game instance reads this saved
                    // value in onCreate.
                    Prefs.putInt(getApplicationContext(), "jumlah_koin", coins + correctBonus);

                    // With riddles.length 20, finishing level index 19 saves jumlah_level 20 and
                    // shows the finished dialog instead of starting a Game for an index with no
                    // riddle.
                    if (level + 1 >= RiddleBank.riddles.length) {
                        showGameFinishedDialog();
                    } else {
                        Intent intent = new Intent(Game.this, Game.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.none);
                        finish();
                    }
                }
            });

        } else {
            playSound(2);
            lblbonus.setText("-" + wrongPenalty);
            lbltitle.setText("SALAH");
            btn = view.findViewById(R.id.btncoba_lagi);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    int wrongCount = Prefs.getInt(getApplicationContext(), "jumlah_salah", 0);
                    Prefs.putInt(getApplicationContext(), "jumlah_salah", wrongCount + 1);
                    // Nothing keeps this at or above zero, so a wrong answer with 1 coin saves -1.
                    Prefs.putInt(getApplicationContext(), "jumlah_koin", coins - wrongPenalty);

                    // With jumlah_level unchanged, the restart shows the same riddle with newly
                    // random keys.
                    Intent intent = new Intent(Game.this, Game.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.none);
                    finish();
                }
            });
        }
    }

    //Reveals the correct letter in the first answer box that does not hold it yet
    void revealCorrectLetter() {

        if (coins < hintCost) {
            Toast.makeText(getApplicationContext(), "Jumlah koin tidak cukup", Toast.LENGTH_SHORT).show();
            return;
        }

        // The help counter goes up before the search, so it also counts a tap that ends up
        // changing no box.
        int helpCount = Prefs.getInt(getApplicationContext(), "jumlah_bantuan", 0);
        Prefs.putInt(getApplicationContext(), "jumlah_bantuan", helpCount + 1);


        // The outer loop stops at the first box whose text differs from the answer letter at that
        // position, whether or not a key is found for it. Example: for the answer "ANI" with boxes
        // "N", "", "", box 0 is picked and a visible A key is looked for.
        for (int i = 0; i < answerBoxes.length; i++) {
            if (!answerBoxes[i].getText().toString().equalsIgnoreCase("" + answer.charAt(i))) {

                for (int j = 0; j < letterButtons.length; j++) {

                    // Only a shown key is taken; a hidden one already sits in another box.
                    if (letterButtons[j].getVisibility() == View.VISIBLE
                            && letterButtons[j].getText().toString().equalsIgnoreCase("" + answer.charAt(i))) {
                        // A wrong letter already in the box goes back to its key before the box is
                        // overwritten.
                        if (answerBoxes[i].getTag() != null) {
                            letterButtons[Integer.parseInt(answerBoxes[i].getTag().toString())].setVisibility(View.VISIBLE);
                        }

                        answerBoxes[i].setText(String.valueOf(answer.charAt(i)).toUpperCase());
                        answerBoxes[i].setTag("" + j);
                        letterButtons[j].setVisibility(View.INVISIBLE);

                        // Coins are charged only when a key was moved, so a letter with no visible
                        // key costs nothing.
                        coins -= hintCost;

                        Prefs.putInt(getApplicationContext(), "jumlah_koin", coins);
                        coinLabel.setText(coins + "");

                        break;
                    }
                }
                break;
            }
        }

        // A hint that fills the last empty box completes the answer and triggers the check, just
        // as a key tap does.
        if (!answerBoxes[answerBoxes.length - 1].getText().toString().equalsIgnoreCase("")) {
            checkAnswer();
        }

    }

    @Override
    public void onBackPressed() {
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.dismiss();
        } else {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.game);
        initLayout();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a screen 1080 pixels wide gives keys of 154 pixels.
        buttonSize = displayMetrics.widthPixels / 7;

        ImageButton btn = findViewById(R.id.btnback);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(0);
                goBack();
            }
        });


        //Setting player level
        level = Prefs.getInt(getApplicationContext(), "jumlah_level", 0);
        //Setting player coins
        coins = Prefs.getInt(getApplicationContext(), "jumlah_koin", 10);
        //Setting values of alphabet and answers
        int lettersCount = RiddleBank.alphabet.length();
        // level indexes both arrays, so they must have matching order and cover every saved level
        // below riddles.length.
        answer = RiddleBank.answers[level];
        question = RiddleBank.riddles[level];

        TextView levelLabel = findViewById(R.id.lbltitle);
        levelLabel.setText("Level " + (level + 1));
        TextView riddleLabel = findViewById(R.id.lblsoal);
        riddleLabel.setText("Tebak Siapakah Aku?..." + "\n\n" + question);

        coinLabel = findViewById(R.id.lblcoin);
        coinLabel.setText(coins + "");

        final Random rand = new Random();
        LinearLayout.LayoutParams params;
        LinearLayout lyt;
        LinearLayout keypadlyt1, keypadlyt2;
        lyt = findViewById(R.id.layout_kolom);
        // Only twelve keys exist, so the placement loop below needs the answer to have at most 12
        // letters to find that many distinct key indices.
        letterButtons = new TextView[12];
        answerBoxes = new TextView[answer.length()];

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/GothamRoundedBold.ttf");
        for (int i = 0; i < answerBoxes.length; i++) {

            // Longer answers get narrower boxes so that the row fits. With buttonSize 154, length
            // 10 or more gives 154 - (51 + 10) = 93, length 9 gives 154 - (38 + 8) = 108, lengths
            // 7 and 8 give 154 - (30 + 6) = 118, and shorter answers keep 154.
            if (answer.length() > 9) {
                params = new LinearLayout.LayoutParams(buttonSize - ((buttonSize / 3) + 10), buttonSize);
            } else if (answer.length() > 8) {
                params = new LinearLayout.LayoutParams(buttonSize - ((buttonSize / 4) + 8), buttonSize);
            } else if (answer.length() > 6) {
                params = new LinearLayout.LayoutParams(buttonSize - ((buttonSize / 5) + 6), buttonSize);
            } else {
                params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            }

            params.leftMargin = 4;
            params.rightMargin = 4;
            params.bottomMargin = 4;
            params.topMargin = 4;
            answerBoxes[i] = new TextView(this);
            answerBoxes[i].setTextColor(Color.BLACK);
            answerBoxes[i].setTextSize(19f);
            answerBoxes[i].setTypeface(typeface);
            answerBoxes[i].setGravity(Gravity.CENTER);
            answerBoxes[i].setBackgroundResource(R.drawable.button_selector_kolom);

            // Copied into a final local so that the listener captures this box's index rather than
            // the loop variable.
            final int index = i;
            answerBoxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeLetter(index);

                }
            });

            answerBoxes[i].setLayoutParams(params);
            lyt.addView(answerBoxes[i]);
        }

        keypadlyt1 = findViewById(R.id.layout_keypad_top);
        keypadlyt2 = findViewById(R.id.layout_keypad_bottom);
        for (int i = 0; i < letterButtons.length; i++) {
            params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.bottomMargin = 5;
            params.topMargin = 5;
            letterButtons[i] = new TextView(this);
            letterButtons[i].setTextColor(Color.WHITE);
            letterButtons[i].setTextSize(20f);
            letterButtons[i].setTypeface(typeface);
            letterButtons[i].setGravity(Gravity.CENTER);
            letterButtons[i].setBackgroundResource(R.drawable.button_selector_keypad);
            // Every key starts with a random alphabet letter, and the answer letters are written
            // over some keys afterwards, so duplicates and decoy letters are expected.
            letterButtons[i].setText(String.valueOf(RiddleBank.alphabet.charAt(rand.nextInt(lettersCount))).toUpperCase());
            letterButtons[i].setLayoutParams(params);

            final int index = i;
            letterButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fillAnswerSlot(index);
                }
            });
            // Keys 0 to 5 go in the top row and keys 6 to 11 in the bottom row.
            if (i <= 5) {
                keypadlyt1.addView(letterButtons[i]);
            } else {
                keypadlyt2.addView(letterButtons[i]);
            }


            // once all keys exist, put the answer's letters on distinct random keys
            if (i == letterButtons.length - 1) {
                ArrayList<Integer> list = new ArrayList<Integer>();
                int k = 0;
                // Each answer letter k goes on a key index not yet in list, so no key receives two
                // answer letters. The loop ends only when list holds answer.length() distinct
                // indices.
                while (list.size() < answer.length()) {

                    int r = rand.nextInt(letterButtons.length);
                    if (!list.contains(r)) {
                        list.add(r);
                        letterButtons[r].setText(String.valueOf(answer.charAt(k)).toUpperCase());
                        ++k;
                    }
                }
            }
        }


        LinearLayout btHelp = findViewById(R.id.btHelp);

        btHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(0);
                // The popup is anchored to the root view and fills the screen; every tap on help
                // creates a new PopupWindow with new listeners.
                View layout = findViewById(R.id.rootView);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popup = inflater.inflate(R.layout.view_help, null);

                helpPopup = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                helpPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
                helpPopup.setAnimationStyle(R.style.anim_fade_in);
                helpPopup.update();

                LinearLayout bt;
                Button btback;

                // Each help action runs its helper and then closes the popup, whether or not the
                // helper had enough coins.
                bt = popup.findViewById(R.id.btBukaHurufAwal);

                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSound(0);
                        revealCorrectLetter();
                        helpPopup.dismiss();
                    }
                });

                bt = popup.findViewById(R.id.btHapusHuruf);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSound(0);
                        eliminateWrongLetters();
                        helpPopup.dismiss();
                    }
                });

                bt = popup.findViewById(R.id.btLompatiLevel);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        playSound(0);
                        skipLevel();
                        helpPopup.dismiss();
                    }
                });

                bt = popup.findViewById(R.id.btWatchAd);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                bt.setVisibility(View.GONE);

                btback = popup.findViewById(R.id.btBack);
                btback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSound(0);
                        helpPopup.dismiss();
                    }
                });
            }
        });

    }
}
