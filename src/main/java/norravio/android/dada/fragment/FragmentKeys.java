/*
 * Holds two shared string keys, each built once when the class loads, by two different decoders.
 */
package norravio.android.dada.fragment;

import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.StringDecoder;

public interface FragmentKeys {
    String primaryKey = StringDecoder.decode("");

    String secondaryKey = AltConfigStrings.decode("");
}
