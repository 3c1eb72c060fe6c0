package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeRefA2 extends TypeReference<Map<String, Object>> {
  final Context2 source;

  MapTypeRefA2(Context2 source) {
    this.source = source;
  }
}
