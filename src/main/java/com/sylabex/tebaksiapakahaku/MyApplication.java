/*
 * Runs at app start to do two things: it keeps the application context in a static field for code
 * that has no context of its own, and it installs a ViewPump with a Calligraphy interceptor so
 * inflated text defaults to the bundled GothamRoundedBold font.
 */
package com.sylabex.tebaksiapakahaku;

import android.app.Application;
import android.content.Context;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application {
    /**
     * Set in onCreate and null before the Application has been created.
     */
    public static Context appContext;

    @Override
    public void onCreate(){
        super.onCreate();
        appContext = getApplicationContext();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/GothamRoundedBold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }
}
