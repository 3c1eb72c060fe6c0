package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeRefAa extends TypeReference<Map<String, Object>> {
  final Context2 source;

  MapTypeRefAa(Context2 source) {
    this.source = source;
  }
}
