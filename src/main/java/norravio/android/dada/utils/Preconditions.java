package norravio.android.dada.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * Common preconditions check
 */
public class Preconditions {
    public static String decode(Object text) {
        return unscramble(text);
    }

    private Preconditions() {
    }

    /**
     * Ensures the truth of an expression.
     *
     * @param expression The expression.
     */
    public static void checkArgumentNoMessage(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression   the expression
     * @param errorMessage the exception message to use if the check fails
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures that a string reference is neither null nor empty.
     *
     * @param reference   an object reference
     * @param <T>         the object type to be criticized
     * @return the non-null reference that was validated
     */
    public static <T extends CharSequence> T checkNotEmpty(T reference) {
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException();
        }
        return reference;
    }

    /**
     * Ensures that a string reference is neither null nor empty.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @param <T>          the object type to be criticized
     * @return the non-null reference that was validated
     */
    public static <T extends CharSequence> T checkNotEmpty(T reference, Object errorMessage) {
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that a string reference is neither null nor empty.
     *
     * @param reference         an object reference
     * @param errorMessageFormat the exception message to use if the check fails
     * @param errorMessageArgs   the format message args
     * @param <T>               the object type to be criticized
     * @return the non-null reference that was validated
     */
    public static <T extends CharSequence> T checkNotEmpty(
            T reference,
            String errorMessageFormat,
            Object... errorMessageArgs) {
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException(String.format(errorMessageFormat, errorMessageArgs));
        }
        return reference;
    }


    /**
     * Ensures that an object reference passed as a parameter to the calling method
     * is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }


    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression   a boolean expression
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance.
     *
     * @param expression a boolean expression
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression) {
        checkState(expression, null);
    }

    /**
     * Ensures that {@code flags} only uses a combination of {@code allowedFlags}.
     *
     * @param flags The flags to check.
     * @param allowedFlags The allowed flags.
     * @return The original {@code flags}.
     * @throws IllegalArgumentException if {@code flags} uses a combination of
     * {@code allowedFlags} that is different from the allowed one.
     */
    public static int checkFlags(int flags, int allowedFlags) {
        if ((flags & allowedFlags) != flags) {
            throw new IllegalArgumentException(unscramble("") + Integer.toHexString(flags)
                    + StringDecoder.decode("") + Integer.toHexString(allowedFlags) + unscramble(""));
        }
        return flags;
    }

    /**
     * Ensures that the provided {@code value} is positive (>=0).
     *
     * @param value The value to check.
     * @param valueName The name of the value for exception message.
     * @return The original {@code value}.
     * @throws IllegalArgumentException if {@code value} is negative.
     */
    public static int checkNonNegative(int value, String valueName) {
        if (value < 0) {
            throw new IllegalArgumentException(valueName);
        }
        return value;
    }

    /**
     * Ensures that the provided {@code value} is positive (>=0).
     *
     * @param value The value to check.
     * @return The original {@code value}.
     * @throws IllegalArgumentException if {@code value} is negative.
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Ensures the {@code value} is within range (between lower and upper bounds, inclusive).
     *
     * @param value The value that is being checked.
     * @param lower The lower bound of the expected/allowed value.
     * @param upper The upper bound of the expected/allowed value.
     * @param valueName The name of the value.
     * @return The original {@code value}.
     */
    public static int checkInRange(int value, int lower, int upper, String valueName) {
        if (value < lower) {
            throw new IllegalArgumentException(String.format(Locale.US, StringDecoder.decode(""), valueName, lower, upper));
        }
        if (value > upper) {
            throw new IllegalArgumentException(String.format(Locale.US, unscramble(""), valueName, lower, upper));
        }
        return value;
    }

    public static String unscramble(Object obj) {
        String temp = (String)obj;
        {
            int len = temp.length();
            char[] out = new char[len];
            int idx = len;
            while(--idx >= 0) {
                out[idx] = (char)(temp.charAt(idx) ^ 65);
                if(--idx < 0) break;
                out[idx] = (char)(temp.charAt(idx) ^ 24);
            }
            temp = new String(out);
        }
        return temp;
    }
}
