/*
 * Media picker that queries the device's MediaStore for one kind of file and shows the results in
 * a two-column grid. The kind comes from the type_int extra, and the query runs only when a
 * non-empty title extra is given. Tapping an item opens PlayVideoActivity with that item's name,
 * path and type. A native ad is set up through AdManager.whenReady.
 */
package com.garrovex.cast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.ads.NativeAdManager;

import adapters.MediaAdapter;

import com.garrovex.cast.ads.adapter.topon.TopOnNativeAd;

import androidx.appcompat.app.AppCompatActivity;

import model.MediaItem;

import overlay.MaskAdCallback;

import storage.MediaQuery;

import java.util.ArrayList;

public class ListActivity extends AppCompatActivity {

    public ArrayList mediaItems;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        findViewById(R.id.list_goback).setOnClickListener(v -> finish());

        TextView title = (TextView) findViewById(R.id.list_title);
        String title_name = getIntent().getStringExtra("title");
        // Starts empty so the adapter always gets a list, even when no title is given or type_int
        // matches no case.
        mediaItems = new ArrayList();
        if (!TextUtils.isEmpty(title_name)) {
            title.setText(title_name);
            // type_int defaults to 1, so a missing extra queries videos; 2 queries images and 3
            // queries audio, each with a fixed MIME type.
            if (1 == getIntent().getIntExtra("type_int", 1)) {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mediaItems = (ArrayList) MediaQuery.query(this, uri, "video/mp4");
            } else if (2 == getIntent().getIntExtra("type_int", 1)) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                mediaItems = (ArrayList) MediaQuery.query(this, uri, "image/png");
            } else if (3 == getIntent().getIntExtra("type_int", 1)) {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                mediaItems = (ArrayList) MediaQuery.query(this, uri, "audio/mp3");
            }
        }
        MediaAdapter adapter = new MediaAdapter(this, mediaItems);
        adapter.onItemClickListener = (mediaAdapter, position) -> {
            // Items are read by position from mediaItems, the same list that was handed to the
            // adapter.
            String filename = ((MediaItem) mediaItems.get(position)).name;
            String path = ((MediaItem) mediaItems.get(position)).path;
            Intent intent = new Intent(ListActivity.this, PlayVideoActivity.class);
            intent.putExtra("name", filename);
            intent.putExtra("path", path);
            intent.putExtra("type", ((MediaItem) mediaItems.get(position)).type);
            // Only the image case forwards type_int; for video and audio the next screen gets no
            // type_int extra.
            if (2 == getIntent().getIntExtra("type_int", 1)) {
                intent.putExtra("type_int", 2);
            }
            startActivity(intent);
        };

        final RecyclerView rv = findViewById(R.id.list_recycle);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(adapter);

        AdManager.whenReady(this, () -> {
            TopOnNativeAd ad = new TopOnNativeAd(this, "list", this,  this.<FrameLayout>findViewById(R.id.adContainer), NativeAdManager.getInstance(), new MaskAdCallback(findViewById(R.id.natAdMask),(TextView) findViewById(R.id.adText)));
            ad.hideContentArea = true;
            ad.load();
        });
    }
}
