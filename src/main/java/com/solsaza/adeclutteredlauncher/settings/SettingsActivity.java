package com.solsaza.adeclutteredlauncher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.global.MyHelper;
import com.solsaza.adeclutteredlauncher.main.MainActivity;

/**
 * Text size, calendar line and the two swipe apps. Each choice is stored and applied to the
 * running home screen at once.
 */
public class SettingsActivity extends AppCompatActivity {

    MyHelper sampleApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sampleApp = new MyHelper(getApplicationContext());

        // The buttons stand in the order small, normal, big, so the index less one is the
        // sp_key_size value.
        RadioGroup size = findViewById(R.id.settings_size);
        ((RadioButton) size.getChildAt(sampleApp.getspIntForKey(MyHelper.sp_key_size, 0) + 1)).setChecked(true);
        size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sampleApp.commitIntForKey(MyHelper.sp_key_size, group.indexOfChild(group.findViewById(checkedId)) - 1);
                if (home() != null) {
                    home().setsizes();
                }
            }
        });

        // Next event, date, nothing: the index is the sp_key_calendarset value.
        RadioGroup calendar = findViewById(R.id.settings_calendar);
        ((RadioButton) calendar.getChildAt(sampleApp.getspIntForKey(MyHelper.sp_key_calendarset, 0))).setChecked(true);
        calendar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sampleApp.setCalendar(group.indexOfChild(group.findViewById(checkedId)));
                if (home() != null) {
                    home().setcalendar();
                }
            }
        });

        setswipebutton(R.id.settings_swipe_left, -1);
        setswipebutton(R.id.settings_swipe_right, 0);
    }

    /**
     * The running home screen, or null.
     */
    private static MainActivity home() {
        return MainActivity.instance == null ? null : MainActivity.instance.get();
    }

    /**
     * MainActivity's onNewIntent opens its app picker for the int extra "swipe": -1 for the left
     * swipe, 0 for the right.
     */
    private void setswipebutton(int id, final int side) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, MainActivity.class).putExtra("swipe", side));
            }
        });
    }
}
