package com.solsaza.adeclutteredlauncher.intro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.global.MyHelper;

/**
 * The first-run intro: one screen of the home screen's gestures. Its button ends the first run;
 * Back leaves it unfinished, so MainActivity opens the intro again on its next resume.
 */
public class Intro0 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro0);
        findViewById(R.id.intro_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyHelper(getApplicationContext()).commitBooleanForKey(MyHelper.sp_key_first, false);
                finish();
            }
        });
    }
}
