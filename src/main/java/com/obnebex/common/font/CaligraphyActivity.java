package com.obnebex.common.font;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every activity of the app. The activities that use the font wrapper attach it
 * themselves in attachBaseContext, with {@link FontContextWrapper}.
 */
public class CaligraphyActivity extends AppCompatActivity {
}
