package norravio.android.dada.document;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeRefH extends TypeReference<Map<String, Object>> {
  final Context2 source;

  MapTypeRefH(Context2 source) {
    this.source = source;
  }
}
