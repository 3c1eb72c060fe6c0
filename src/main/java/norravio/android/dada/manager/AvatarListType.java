/*
 * Gives Gson the full generic type List of AvatarModel by subclassing TypeToken, for parsing JSON
 * lists.
 */
package norravio.android.dada.manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import norravio.android.dada.model.user.AvatarModel;

class AvatarListType extends TypeToken<List<AvatarModel>> {
    final SubjectManager manager;

    AvatarListType(SubjectManager manager) {
        this.manager = manager;
    }
}
