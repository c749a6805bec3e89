/*
 * Plays the media of a content item from AppInstance in a full-screen player and mirrors playback
 * in PlayerView. As a PlayerInstance.MediaListener, it receives playback-state changes, which
 * mediaStateChanges maps onto the State enum, and requests to keep the screen on. onCreate
 * switches to landscape if the screen starts in portrait. onCompletionPlaying replaces the preset
 * result with RESULT_OK.
 */
package sex.activity;

import android.content.res.Configuration;
import android.view.View;

import java.util.ArrayList;

import sex.R;
import sex.instance.AppInstance;
import sex.instance.PlayerInstance;
import sex.lib.BaseActivity;
import sex.model.Content;
import sex.model.Media;
import sex.view.PlayerView;

public class PlayerActivity extends BaseActivity implements PlayerInstance.MediaListener {

    public enum State {LOADING, PAUSED, PLAYING, FINISHED}

    /* Views */

    private PlayerView playerView;

    /* Instances */

    public Content content;
    public ArrayList<Media> mediaList;

    /* Override Methods */

    @Override
    public void onCreate () {
        content = AppInstance.getInstance().getContent();
        if(content == null) finish();
        else {
            mediaList = content.getMediaList();
            // Result code 64 is set before anything plays, so the caller gets it however the
            // screen closes, unless playback reaches its end (RESULT_OK).
            setResult(64);
            setFullScreenStatus();
            setStatusColorResource(R.color.fade);
            int orientation = getResources().getConfiguration().orientation;
            setContentView();
            // Starting in portrait requests landscape through changeOrientation. Otherwise the
            // view is set up for the current orientation directly.
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
                changeOrientation();
            else
                playerView.changeConfig(orientation);
        }
    }

    @Override
    public View createViewObject () {
        return playerView = new PlayerView(this);
    }

    @Override
    public void onAttached () {
        super.onAttached();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Any error the view throws during a configuration change is ignored, so rotation
            // never crashes the screen.
            playerView.changeConfig(newConfig.orientation);
        }
        catch (Throwable e) { }
    }

    /* Listener Methods */

    @Override
    public void setScreenMode (boolean screenOn) {
        try {
            // Keep-screen-on is set on the window's content view. A missing view or any error
            // leaves the setting unchanged.
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            if(view != null) view.setKeepScreenOn(screenOn);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mediaStateChanges (boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 1: // idle
                playerView.setState(State.PAUSED);
                break;
            case 2: // buffering
                playerView.setState(State.LOADING);
                break;
            case 4: // ended
                playerView.setState(State.FINISHED);
                break;
            case 3: // ready
                // Ready with playWhenReady false counts as paused. Other playbackState values
                // leave the view's state unchanged.
                if(playWhenReady)
                    playerView.setState(State.PLAYING);
                else
                    playerView.setState(State.PAUSED);
                break;
        }
    }

    @Override
    public void onCompletionPlaying () {
        super.onCompletionPlaying();
        setResult(RESULT_OK);
    }

    /**
     * Flips orientation. When the configuration is 1 (portrait), it requests 0 (landscape) and
     * returns 2, the landscape configuration value. Otherwise it requests portrait (1) and returns
     * 1. The return value is always the orientation being switched to.
     */
    public int changeOrientation () {
        if(getResources().getConfiguration().orientation == 1) {
            setRequestedOrientation(0);
            return 2;
        }
        else {
            setRequestedOrientation(1);
            return 1;
        }
    }

}
