/*
 * Jackson type token for reading JSON into a map from string keys to objects; it keeps a
 * UserDatabase reference.
 */
package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class ParamsTypeReference extends TypeReference<Map<String, Object>> {

    final UserDatabase outer;

    ParamsTypeReference(UserDatabase outer) {
        this.outer = outer;
    }
}
