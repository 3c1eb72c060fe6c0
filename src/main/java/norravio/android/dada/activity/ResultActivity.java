/*
 * Shows the result screen for a finished session. start packs the score, the match and some layout
 * values into Intent extras, and createFragment reads them back and passes them to ResultFragment.
 * The base class hides the title bar, and the status bar is made translucent before the fragment
 * is returned. Leaving the screen with the back button also asks ChatMsgService to stop.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.fragment.ResultFragment;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.learn.ScoreResultFinal;
import norravio.android.dada.service.ChatMsgService;

public class ResultActivity extends BaseFragmentActivity {
    public static void start(Context context, OnlineMatch onlineMatch, ScoreResultFinal scoreResultFinal, boolean hasEnterMicroCourse, int windowHeight, int itemPadding) {
        // The extra keys come from RoomShareResponse.decode. createFragment reads them back
        // through the same calls, so a key changed here must also be changed there.
        context.startActivity(new Intent(context, ResultActivity.class)
                .putExtra(RoomShareResponse.decode(""), scoreResultFinal)
                .putExtra(RoomShareResponse.decode(""), hasEnterMicroCourse)
                .putExtra(RoomShareResponse.decode(""), windowHeight)
                .putExtra(RoomShareResponse.decode(""), itemPadding)
                .putExtra(RoomShareResponse.decode(""), onlineMatch)
        );
    }

    @Override
    public Fragment createFragment() {

        final ScoreResultFinal scoreResultFinal = (ScoreResultFinal) getIntent().getSerializableExtra(RoomShareResponse.decode(""));
        final boolean hasEnterMicroCourse = getIntent().getBooleanExtra(RoomShareResponse.decode(""), false);
        // -1 is the value used when the extra is absent. itemPadding falls back to 0 and
        // hasEnterMicroCourse to false.
        final int windowHeight = getIntent().getIntExtra(RoomShareResponse.decode(""), -1);
        final int itemPadding = getIntent().getIntExtra(RoomShareResponse.decode(""), 0);
        final OnlineMatch onlineMatch = (OnlineMatch) getIntent().getSerializableExtra(RoomShareResponse.decode(""));
        // This runs as part of building the fragment, so the status bar change happens before the
        // fragment is attached.
        setTranslucentStatusBar();

        return ResultFragment.newInstance(onlineMatch
                , scoreResultFinal
                , hasEnterMicroCourse
                , windowHeight
                , itemPadding);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first and closes the screen; only then is the chat message
        // service asked to stop.
        ChatMsgService.requestStop(this);
    }

    @Override
    protected boolean shouldHideTitleBar() {
        return true;
    }
}
