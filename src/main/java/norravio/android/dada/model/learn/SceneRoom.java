/*
 * Holds a room's scenes and knowledge items in two mutable lists that start empty.
 */
package norravio.android.dada.model.learn;

import java.util.ArrayList;
import java.util.List;

public class SceneRoom {

    public List<Scene> scenes = new ArrayList<>();
    public List<Knowledge> knowledges = new ArrayList<>();

}
