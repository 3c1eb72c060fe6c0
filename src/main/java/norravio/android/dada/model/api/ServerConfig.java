/*
 * Server-provided settings: three web URLs plus configs for one-pass login and Android client
 * upgrades.
 */
package norravio.android.dada.model.api;

import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.model.VersionUpgrade;

/**
 * 获取服务器配置的响应实体
 */
public class ServerConfig {
    public String cash_rewards_url;
    public String feedback_inbox_url;
    public String delete_account_url;
    public OnePassLogin onepass_login;
    /**
     * Read from the JSON key android_client.
     */
    public VersionUpgrade android_client;
}
