/*
 * Subclassing TypeReference keeps Map<String, Object> as a runtime generic type, so Jackson
 * converts the body into a string-keyed map.
 */
package norravio.android.dada.utils.speech.auth;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReference extends TypeReference<Map<String, Object>> {

    final AsrCredentialProvider provider;

    MapTypeReference(AsrCredentialProvider provider) {
        this.provider = provider;
    }
}
