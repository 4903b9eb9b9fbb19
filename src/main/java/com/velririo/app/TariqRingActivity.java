/*
 * The ringing screen of an incoming call, started as the call notification's full-screen intent
 * and shown over the lock screen: caller title and body in the saved Frost ring palette, with
 * answer and decline. Back is ignored; the screen goes when answered, declined, or when the call
 * state clears (MainThreadTask kind 4 finishes every screen in liveActivities).
 */
package com.velririo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import app.ble.callbacks.BackCallbackRegistrar;
import app.ble.callbacks.LockScreenHelper;
import app.ble.callbacks.RingPalette;
import app.ble.callbacks.RingThemes;
import kotlin.collections.CollectionsKt;

public final class TariqRingActivity extends Activity {
    /** Ring screens now showing, touched on the main thread only. */
    public static final ArrayList<TariqRingActivity> liveActivities = new ArrayList<>();
    /** The answer button's colour, the same in every palette. */
    private static final int MINT = -12724596;

    public String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenHelper.showWhenLocked(this);
            LockScreenHelper.turnScreenOn(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        Intent intent = getIntent();
        token = intent.getStringExtra("com.velririo.app.ALERT_IDENTIFIER");
        Map palettes = (Map) RingThemes.ringPalettes;
        RingPalette palette = (RingPalette) palettes.get(getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
                .getString("flutter.tariq.frost.palette", null));
        if (palette == null) palette = (RingPalette) CollectionsKt.first(palettes.values());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(palette.bg);
        layout.addView(text(intent.getStringExtra("com.velririo.app.CALL_TITLE"), 28, palette.text));
        layout.addView(text(intent.getStringExtra("com.velririo.app.CALL_BODY"), 16, palette.text));
        layout.addView(button(R.string.tariq_answer, MINT, palette.bg, v -> {
            startActivity(new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("com.velririo.app.CALL_ANSWER", token));
            finish();
        }));
        layout.addView(button(R.string.tariq_decline, palette.red, palette.text, v -> {
            sendBroadcast(new Intent(this, TariqCallActionReceiver.class)
                    .setAction("com.velririo.app.CALL_DECLINE").putExtra("com.velririo.app.CALL_TOKEN", token));
            finish();
        }));
        setContentView(layout);
        liveActivities.add(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCallbackRegistrar.registerBackCallback(getOnBackInvokedDispatcher(), () -> { });
        }
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private Button button(int label, int background, int color, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setBackgroundColor(background);
        button.setTextColor(color);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        liveActivities.remove(this);
        super.onDestroy();
    }
}
