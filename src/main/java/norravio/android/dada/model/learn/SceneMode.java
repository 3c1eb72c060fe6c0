/*
 * Integer session modes: single, multi and subject test, with period and final as subject-test
 * sub-modes.
 */
package norravio.android.dada.model.learn;

public interface SceneMode {

    int MODE_SINGLE = 1;
    int MODE_MULTI = 2;
    int MODE_SUBJECT_TEST = 3;

    interface SubjectTestMode{
        int MODE_PERIOD = 1;
        int MODE_FINAL = 2;
    }
}
