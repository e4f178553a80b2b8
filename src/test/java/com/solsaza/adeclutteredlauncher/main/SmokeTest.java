package com.solsaza.adeclutteredlauncher.main;

import android.widget.TextView;
import com.solsaza.adeclutteredlauncher.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Tap to choose an app", ((TextView) a.findViewById(R.id.textview_main_scene1_app1)).getText().toString());
    }
}
