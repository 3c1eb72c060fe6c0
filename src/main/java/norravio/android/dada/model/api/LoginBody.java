/*
 * Login request with a phone number and verification code, which Gson writes under the keys phone
 * and v_code.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.SerializedName;

public class LoginBody {
    public LoginBody(String phoneNum, String verifyCode) {
        this.phoneNum = phoneNum;
        this.verifyCode = verifyCode;
    }

    @SerializedName("phone")
    private final String phoneNum;

    @SerializedName("v_code")
    private final String verifyCode;
}
