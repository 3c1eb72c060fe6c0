/*
 * Gson type token for reading a JSON array as a List of String.
 */
package norravio.android.dada.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {

    StringListTypeToken(ChatActivity chatActivity) {
    }

}
