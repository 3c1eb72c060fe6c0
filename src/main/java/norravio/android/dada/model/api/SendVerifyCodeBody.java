/*
 * Request body asking for a verification code to be sent to a phone.
 */
package norravio.android.dada.model.api;

public class SendVerifyCodeBody {
    public SendVerifyCodeBody(String phone) {
        this.phone = phone;
    }

    private final String phone;
}
