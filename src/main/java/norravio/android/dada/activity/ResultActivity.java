package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.fragment.ResultFragment;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.learn.ScoreResultFinal;
import norravio.android.dada.service.ChatMsgService;
import norravio.android.dada.utils.j;

public class ResultActivity extends BaseFragmentActivity {
    public static void start(Context context, OnlineMatch onlineMatch, ScoreResultFinal scoreResultFinal, boolean hasEnterMicroCourse, int windowHeight, int itemPadding) {
        context.startActivity(new Intent(context, ResultActivity.class)
                .putExtra(j.l((Object) ""), scoreResultFinal)
                .putExtra(RoomShareResponse.l(""), hasEnterMicroCourse)
                .putExtra(j.l((Object) ""), windowHeight)
                .putExtra(RoomShareResponse.l(""), itemPadding)
                .putExtra(j.l((Object) ""), onlineMatch)
        );
    }

    @Override
    public Fragment createFragment() {

        final ScoreResultFinal scoreResultFinal = (ScoreResultFinal) getIntent().getSerializableExtra(RoomShareResponse.l(""));
        final boolean hasEnterMicroCourse = getIntent().getBooleanExtra(j.l((Object) ""), false);
        final int windowHeight = getIntent().getIntExtra(RoomShareResponse.l(""), -1);
        final int itemPadding = getIntent().getIntExtra(j.l((Object) ""), 0);
        final OnlineMatch onlineMatch = (OnlineMatch) getIntent().getSerializableExtra(RoomShareResponse.l(""));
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
        ChatMsgService.requestStop(this);
    }

    @Override
    protected boolean shouldHideTitleBar() {
        return true;
    }
}
