package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class ResultTypeReference extends TypeReference<Map<String, Object>> {

    final Context2 outer;

    ResultTypeReference(Context2 outer) {
        this.outer = outer;
    }
}
