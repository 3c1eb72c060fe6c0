/*
 * Custom content view for the com.cmic auth page: it inflates its own layout and wires the back
 * button to log the click and close the SDK's login activity.
 */
package norravio.android.dada.model.onelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.submail.onelogin.sdk.client.SubSDK;

import norravio.android.dada.R;

/**
 * 辅助电信运营商布局
 */
public class SubmailCMLoginView extends RelativeLayout {

  public SubmailCMLoginView(Context context) {
    super(context);
    // Inflating with attachToRoot true adds the layout under this view and returns this, so view
    // and this are the same object.
    View view = LayoutInflater.from(context).inflate(R.layout.submail_cm_login_activity, this, true);
    // 接入代码中操作authActivity内部控件
    ImageView loginCancel = view.findViewById(R.id.submail_login_nav_back);

    // If the layout lacks submail_login_nav_back, findViewById returns null and construction
    // throws here.
    loginCancel.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.onClick(v);
        SubSDK.quitActivity(context);
      }
    });
  }
}
