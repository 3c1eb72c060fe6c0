// Stand-in for ByteDance AppLog (com.bytedance.applog), an analytics service that is not rebuilt here: the visual event picker, which does nothing here.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}
