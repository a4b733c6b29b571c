/*
 * Gives every game screen the same base: attachBaseContext wraps the context so ViewPump sees each
 * inflated view, and a ToneGenerator lives from onCreate to onDestroy for playSound. Subclasses
 * call initLayout after setContentView, leave through goBack, and supply showGameFinishedDialog.
 */
package com.sylabex.tebaksiapakahaku.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.WindowManager;

import com.sylabex.tebaksiapakahaku.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * What the game's screens share: MyApplication's font interceptor on every inflated view, the
 * full-screen window, the sounds and the way back.
 */
public abstract class BaseActivity extends Activity {
    /**
     * playSound's tones: 0 a tap, 1 a correct answer, 2 a wrong one.
     */
    private static final int[] TONES = {
            ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_NACK};
    private static final int TONE_MILLIS = 200;

    /**
     * Null until onCreate and released in onDestroy, so playSound works only between the two.
     */
    private ToneGenerator toneGenerator;

    protected abstract void showGameFinishedDialog();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap happens here, before onCreate, so layouts set later are already inflated
        // through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }

    @Override
    protected void onDestroy() {
        toneGenerator.release();
        super.onDestroy();
    }

    protected void initLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void playSound(int sound) {
        // The index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        toneGenerator.startTone(TONES[sound], TONE_MILLIS);
    }

    protected void goBack() {
        overridePendingTransition(R.anim.slide_in, R.anim.none);
        finish();
    }
}
