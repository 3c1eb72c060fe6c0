/*
 * Annotation kept only in source, invisible to reflection at run time.
 */
package norravio.android.dada.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface InternalMarker {
}
