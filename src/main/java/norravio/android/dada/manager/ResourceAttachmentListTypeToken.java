/*
 * Gson TypeToken that captures the generic type List<ResourceAttachment> and also keeps the
 * FileCacheManager passed to its constructor.
 */
package norravio.android.dada.manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import norravio.android.dada.model.msg.ResourceAttachment;

class ResourceAttachmentListTypeToken extends TypeToken<List<ResourceAttachment>> {
    final FileCacheManager cacheManager;

    ResourceAttachmentListTypeToken(FileCacheManager cacheManager) {
        super();
        this.cacheManager = cacheManager;
    }
}
