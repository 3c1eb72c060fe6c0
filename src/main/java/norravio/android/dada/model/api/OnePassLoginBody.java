/*
 * Immutable value set once by the constructor. Its fields are private final with no getters, so
 * only this class or reflection can read them.
 */
package norravio.android.dada.model.api;

/**
 * 运营商一键登录：SDK 给的 token、运营商和网关凭证
 */
public class OnePassLoginBody {
    public OnePassLoginBody(String token, int operator, String gwAuth) {
        this.token = token;
        this.operator = operator;
        this.gw_auth = gwAuth;
    }

    private final String token;

    private final int operator;

    private final String gw_auth;
}
