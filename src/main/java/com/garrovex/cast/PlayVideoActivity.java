/*
 * Reads path, name and type_int from the starting intent. type_int defaults to 1, and every value
 * but 2, audio included, goes to the VideoView, which starts at once. Only the matching view is
 * made visible. The cast control passes path and the separate "type" string extra, as received, on
 * to ControlActivity.
 */
package com.garrovex.cast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Shows the image (type_int 2) or plays the video or audio file at "path", under its name. The
 * cast control hands the file to ControlActivity.
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        String path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.play_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.list_goback).setOnClickListener(v -> finish());
        if (getIntent().getIntExtra("type_int", 1) == 2) {
            ImageView image = findViewById(R.id.play_image);
            image.setVisibility(View.VISIBLE);
            // Uri.fromFile builds a file URI, so path must name a local file.
            image.setImageURI(Uri.fromFile(new File(path)));
        } else {
            VideoView video = findViewById(R.id.play_video);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(path);
            video.start();
        }
        findViewById(R.id.play_cast).setOnClickListener(v -> {
            Intent intent = new Intent(this, ControlActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            startActivity(intent);
        });
    }
}
