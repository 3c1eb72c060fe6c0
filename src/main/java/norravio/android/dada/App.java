/*
 * Sets up the application: it keeps the application context in a static field and starts in-app
 * and third-party services once SubjectManager allows it. onCreate stores the context first,
 * because the init steps read it back through getContext() and through the Application cast for
 * the Picker. initSdks then sets up the player, speech, analytics, crash reporting, the RxJava
 * error hook, notification scheduling, files and logging in a fixed order. getContext and
 * getInstance return null until onCreate has run.
 */
package norravio.android.dada;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.plugins.RxJavaPlugins;

import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.StudyNotificationManager;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.LogUtils;
import norravio.android.dada.utils.speech.SpeechSynthesizer;

public class App extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        initSdks();
    }

    /**
     * Returns at once while SubjectManager.canInitSdks() is false. Because it is public and
     * static, the same sequence can be started from elsewhere after onCreate.
     */
    public static void initSdks() {
        if (!SubjectManager.getInstance().canInitSdks()) {
            return;
        }

        // The returned manager is discarded, so this line matters only for whatever setup
        // ManagerProvider does when it hands out the player manager.
        ManagerProvider.getPlayerManager();
        SpeechSynthesizer.getInstance().initialize();
        initPlaceholder();
        initAppLog();
        initCrashReport();
        // Sends RxJava errors that no subscriber can receive to handleRxError instead of RxJava's
        // default handling.
        RxJavaPlugins.setErrorHandler(App::handleRxError);
        StudyNotificationManager.getInstance().scheduleWork();
        ManagerProvider.getFileManager().init();
        LogUtils.init();
    }

    private static void initPlaceholder() {

    }

    private static void handleRxError(Throwable throwable) throws Exception {

    }

    private static void initCrashReport() {
        CrashReport.initCrashReport(getContext(), NormalExtra.decodeString(""), false);
    }

    private static void initAppLog() {
        InitConfig config = new InitConfig(RoomShareResponse.decodeXorText(""),
                NormalExtra.decodeString(""));
        config.setUriConfig(0);
        // 可视化埋点
        config.setPicker(new Picker((Application) App.appContext, config));
        // 自动采集全埋点
        config.setAutoTrackEnabled(true);
        // 开启AB实验
        config.setAbEnable(true);
        // 日志加密
        AppLog.setEncryptAndCompress(true);
        // 自动启动
        config.setAutoStart(true);
        // 启动SDK
        AppLog.init(getContext(), config);
    }

    private static void logMessage(String s, Throwable throwable) {
        Log.d(RoomShareResponse.decodeXorText(""), "" + s);
    }

    public static Context getContext() {
        return App.appContext;
    }

    public static App getInstance() {
        return (App) App.appContext;
    }

}
