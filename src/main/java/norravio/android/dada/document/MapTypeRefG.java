package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeRefG extends TypeReference<Map<String, Object>> {
  final Context2 source;

  MapTypeRefG(Context2 source) {
    this.source = source;
  }
}
