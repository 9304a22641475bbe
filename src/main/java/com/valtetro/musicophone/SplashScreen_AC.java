package com.valtetro.musicophone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashScreen_AC extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen__ac);

        // After 2500 ms opens MainActivity and finishes the splash so Back does not return to it.
        // A splash left with Back before then opens nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                Intent intent= new Intent(SplashScreen_AC.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        },2500);
    }
}
