package com.wellenia.myvirtualfleet.constants;

import android.util.Patterns;

/**
 * Checks for the forms' fields.
 */
public class FormValidator {

    /**
     * True when the text, trimmed, holds at least minLength characters.
     */
    public static boolean requiredField(String text, int minLength) {
        return text != null && text.trim().length() >= minLength;
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
