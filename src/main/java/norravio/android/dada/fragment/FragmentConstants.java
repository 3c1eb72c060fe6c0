/*
 * Three shared integer constants, valued 1, 2 and 3.
 */
package norravio.android.dada.fragment;

public interface FragmentConstants {
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    int VALUE_3 = 3;
}
