/*
 * Plays a stroke-order movie for one character id and closes itself when there is nothing to play.
 * With from_db, the movie bytes come from BishunRepository and a background task writes them to a
 * cache file; otherwise the id is looked up in MovieCache. Either path ends by setting the video
 * path and videoReady. playIfReady then starts playback, and onResume tries it again.
 */
package com.kk.dict.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.manager.bishun.BishunData;
import com.kk.dict.manager.bishun.BishunRepository;
import com.kk.dict.utils.MovieCache;

import java.io.File;
import java.io.FileOutputStream;

public class BiShunActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_FROM_DB = "from_db";

    private LinearLayout container;
    private VideoView videoView;
    private TextView replayButton;
    private boolean videoReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bishun);
        // -1 marks a missing extra; the activity finishes and returns before any view is looked
        // up.
        int id = getIntent().getIntExtra(EXTRA_ID, -1);
        boolean fromDb = getIntent().getBooleanExtra(EXTRA_FROM_DB, false);
        if (id == -1) {
            finish();
            return;
        }
        container = (LinearLayout) findViewById(R.id.relative_container);
        videoView = (VideoView) findViewById(R.id.video_bishun);
        replayButton = (TextView) findViewById(R.id.video_replay);
        container.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        if (fromDb) {
            new MovieDownloadTask().execute(id);
        } else {
            // Cache key is the id as at least four uppercase hex digits, e.g. 255 gives "00FF".
            String uid = String.format("%04X", id);
            if (MovieCache.getInstance().contains(uid)) {
                String path = MovieCache.getInstance().getPath(uid);
                if (TextUtils.isEmpty(path)) {
                    finish();
                } else {
                    videoView.setVideoPath(path);
                    videoReady = true;
                    playIfReady();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the container closes the screen.
        if (v.equals(container)) {
            finish();
        } else if (v.equals(replayButton)) {
            if (videoReady) {
                if (videoView.isPlaying()) {
                    videoView.resume();
                } else {
                    videoView.start();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, which applies the stored status bar mode.
        super.setStatusBarDark(true);
        super.onResume();
        playIfReady();
        EventLogger.logEvent(this, "bishun_resume");
    }

    private void playIfReady() {
        // Skips playback until a path is set, and doesn't restart a video that is already running.
        if (videoReady && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView stays null when onCreate finished early on a missing id, and onDestroy still
        // runs after that finish.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private class MovieDownloadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return downloadMovie(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onMovieReady(result);
        }
        
        protected String downloadMovie(Integer... params) {
            // 读取笔顺信息
            BishunRepository bishunRepository = BishunRepository.getInstance();
            BishunData.BishunMovie bishun = bishunRepository.getItem(params[0], 2L);

            // Each run deletes and rewrites the same movie/movie.cache file in the external cache
            // dir, so only the latest movie is kept.
            File cacheDir = getExternalCacheDir();
            String filePath = null;
            // Without external storage, or when no movie is written, the path is null. onMovieReady
            // then ignores it and nothing plays.
            if (cacheDir != null) {
                filePath = cacheDir.getAbsolutePath() + "/movie/";
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                filePath += "movie.cache";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bishun.data);
                    fos.flush();
                } catch (Exception e) {
                    filePath = null;
                    // Frame 0 of a fresh Throwable is this method itself, which gives the file and
                    // line for the error log.
                    StackTraceElement[] elements = new Throwable().getStackTrace();
                    StackTraceElement element = elements[0];
                    EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.getMessage());
                }
            }
            return filePath;
        }
        
        protected void onMovieReady(String filePath) {
            // Runs on the UI thread through onPostExecute, so it can touch videoView.
            if (!TextUtils.isEmpty(filePath)) {
                videoView.setVideoPath(filePath);
                videoReady = true;
                playIfReady();
            }
        }
    }
}
