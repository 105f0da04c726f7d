/*
 * Shows a finished animated image from a local file and lets the user share it. onCreate builds
 * the File from the "extra-image-url" extra and renders it in GifView through a one-line HTML
 * page; the share button then sends the same file to a system chooser as an image stream.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.views.image.GifView;

import java.io.File;

public class ShotglassReadyActivity extends CaligraphyActivity
        implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    // UI
    private GifView gifView;
    private ImageButton shareButton;

    // DATA
    private File imageFile;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri
                        .fromFile(imageFile));
                startActivity(Intent.createChooser(intent, "Share"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shotglass_ready);

        // imageFile serves both the HTML page below and the share intent in onClick.
        imageFile = new File(getIntent().getStringExtra("extra-image-url"));
        shareButton = (ImageButton) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);

        gifView = (GifView) findViewById(R.id.imgGifDecoderView);

        gifView.getSettings().setAllowFileAccess(true);
        gifView.getSettings().setJavaScriptEnabled(true);
        // Escape the path so it cannot break out of the src attribute
        String imagePath = TextUtils.htmlEncode(imageFile.getAbsolutePath());
        String html = "<html><head></head><body><img width=100% src=\"file://"
                + imagePath + "\"></body></html>";

        // Base URL and history URL are empty; the page's only content is the img tag, scaled to
        // the view's width.
        gifView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

    }

    // MENU

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            // The up button simply closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Any MediaPlayer this activity is registered on repeats its playback.
        player.setLooping(true);
    }
}
