/*
 * A message as the server returns it; a custom Gson adapter keeps its payload as raw JSON text,
 * and a static XOR helper sits alongside.
 */
package norravio.android.dada.model.api;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SendMessageResponse {
    public static String decode(Object text) {
        return decodeXorText(text);
    }

    /**
     * XORs ':' on the last index and ';' on the one before, repeating down to index 0; for a
     * two-char input, index 0 uses ';' and index 1 uses ':'.
     */
    public static String decodeXorText(Object text) {
        int length = ((String) text).length();
        char[] toReturn = new char[length];
        int i = length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            toReturn[i] = (char) (((String) text).charAt(i) ^ ':');
            i--;
            if (i < 0) {
                break;
            } else {
                toReturn[i] = (char) (((String) text).charAt(i) ^ ';');
            }
            i--;
        }
        return new String(toReturn);
    }

    public String chatroom_id;
    public String time;
    public String type;
    /**
     * Lets the payload hold any JSON shape as a string instead of a fixed class.
     */
    @JsonAdapter(StringJsonAdapter.class)
    public String payload;
    public String from_user_id;
    public String id;

    /**
     * 用 JsonAdapter 自定义 payload 的序列化方式
     */
    public static class StringJsonAdapter extends TypeAdapter<String> {
        /**
         * 将字符串作为原始 Json 写出，不经转义
         */
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // jsonValue inserts the string verbatim, so it must already be valid JSON or the
            // written output is malformed.
            out.jsonValue(value);
        }

        @Override
        public String read(JsonReader reader) {
            // Parses the next JSON element and writes it back as text, so an object {"a":1}
            // arrives as the string {"a":1}. A JSON string value keeps its quotes, and a JSON null
            // becomes the text null.
            return JsonParser.parseReader(reader).toString();
        }
    }
}
