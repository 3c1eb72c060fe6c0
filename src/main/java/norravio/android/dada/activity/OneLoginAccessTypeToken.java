/*
 * Gson type token that carries the OneLoginAccessModel type for deserialization; the activity
 * argument is not stored.
 */
package norravio.android.dada.activity;

import com.google.gson.reflect.TypeToken;

import norravio.android.dada.model.onelogin.OneLoginAccessModel;

class OneLoginAccessTypeToken extends TypeToken<OneLoginAccessModel> {

    OneLoginAccessTypeToken(LoginActivity loginActivity) {
    }

}
