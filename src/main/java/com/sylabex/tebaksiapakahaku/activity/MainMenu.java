/*
 * Either opens Game at the stored level or, once every riddle is solved, shows the finished dialog
 * instead. Reset wipes all Prefs so the next Main begins again. Both buttons play the tap tone.
 */
package com.sylabex.tebaksiapakahaku.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.sylabex.tebaksiapakahaku.R;

import gamedata.Prefs;
import riddles.RiddleBank;

/**
 * The launcher screen: "Main" opens the level kept in Prefs, "Reset" starts again from level 1.
 */
public class MainMenu extends BaseActivity {

    @Override
    protected void showGameFinishedDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Permainan Selesai")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("Klik tombol 'Reset' jika ingin bermain dari awal")
                .setPositiveButton("Tutup", null)
                .show();
        // These calls follow show(), which creates the dialog's window content and buttons;
        // getButton returns null before that.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_shape_green);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.YELLOW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        initLayout();

        findViewById(R.id.btnmain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(0);
                // Past the last level Game has no riddle to show.
                if (Prefs.getInt(getApplicationContext(), "jumlah_level", 0) >= RiddleBank.riddles.length) {
                    // With three riddles, a stored jumlah_level of 3 lands here, while 0 to 2 open
                    // Game.
                    showGameFinishedDialog();
                } else {
                    startActivity(new Intent(MainMenu.this, Game.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.none);
                }
            }
        });

        findViewById(R.id.btnreset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(0);
                // No screen is opened here. A Game started afterwards falls back to each key's
                // default, which MainMenuTest sees as Level 1 and 10 coins.
                Prefs.clear(getApplicationContext());
            }
        });
    }
}
