/*
 * Opens the room-creation screen. The base fragment activity supplies the title bar, titled from
 * room_create_title, and hosts a RoomCreateFragment.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.RoomCreateFragment;

public class CreateRoomActivity extends BaseFragmentActivity {
    /**
     * The intent carries no extras; only the context is needed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CreateRoomActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.room_create_title);
    }

    @Override
    public Fragment createFragment() {
        return RoomCreateFragment.newInstance();
    }
}
