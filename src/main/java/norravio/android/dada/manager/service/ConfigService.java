package norravio.android.dada.manager.service;

import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.VersionUpgrade;
import norravio.android.dada.model.activities.ActivityBanner;
import norravio.android.dada.model.api.ServerConfig;

public interface ConfigService {
    void checkUpgrade(VersionUpgrade versionUpgrade, ResultCallback<VersionUpgrade> resultCallback);

    String getLocale();

    String getServerUrl();

    String getVersion();

    void loadBanners(boolean refresh, ResultCallback<List<ActivityBanner>> resultCallback);

    void loadConfig(ResultCallback<ServerConfig> resultCallback);
}
