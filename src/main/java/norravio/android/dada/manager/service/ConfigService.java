/*
 * Declares configuration lookups. The three URL getters return a String synchronously. Version
 * checks, banner loading and server config fetches deliver their results asynchronously through
 * ResultCallback, and loadActivityBanners also takes a flag for showing a loading indicator.
 */
package norravio.android.dada.manager.service;

import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.VersionUpgrade;
import norravio.android.dada.model.activities.ActivityBanner;
import norravio.android.dada.model.api.ServerConfig;

public interface ConfigService {
    void checkVersionUpgrade(VersionUpgrade versionUpgrade, ResultCallback<VersionUpgrade> resultCallback);

    String getCashRewardsUrl();

    String getFeedbackUrl();

    String getDeleteAccountUrl();

    void loadActivityBanners(boolean showLoadingIndicator, ResultCallback<List<ActivityBanner>> resultCallback);

    void fetchServerConfig(ResultCallback<ServerConfig> resultCallback);
}
