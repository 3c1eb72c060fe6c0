package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class ParamsTypeReference extends TypeReference<Map<String, Object>> {

    final Context2 outer;

    ParamsTypeReference(Context2 outer) {
        this.outer = outer;
    }
}
