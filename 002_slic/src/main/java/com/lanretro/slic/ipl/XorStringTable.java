/*
 * Fills the static string fields DECODED_0 to DECODED_34 once, when the class is initialized. Each
 * pass of the loop XORs every character of the current encoded string with a repeating five-entry
 * key, interns the result and stores it in the next slot. Slots are written strictly in order, and
 * the loop stops after the thirty-fifth value. The fields are package-private and not final, so
 * other classes in the package read them after initialization.
 */
package com.lanretro.slic.ipl;

/**
 * The class holds no instance state; every value lives in static fields written by the initializer
 * below.
 */
final class XorStringTable {
    /**
     * The default branch writes this slot on the first pass, because previousSlot starts at -1.
     */
    static String DECODED_0;    //    first value to be received from the string stream
    /**
     * Each later slot n is written on the pass where previousSlot equals n - 1.
     */
    static String DECODED_1;
    static String DECODED_2;
    static String DECODED_3;
    static String DECODED_4;
    static String DECODED_5;
    static String DECODED_6;
    static String DECODED_7;
    static String DECODED_8;
    static String DECODED_9;
    static String DECODED_10;
    static String DECODED_11;
    static String DECODED_12;
    static String DECODED_13;
    static String DECODED_14;
    static String DECODED_15;
    static String DECODED_16;
    static String DECODED_17;
    static String DECODED_18;
    static String DECODED_19;
    static String DECODED_20;
    static String DECODED_21;
    static String DECODED_22;
    static String DECODED_23;
    static String DECODED_24;
    static String DECODED_25;
    static String DECODED_26;
    static String DECODED_27;
    static String DECODED_28;
    static String DECODED_29;
    static String DECODED_30;
    static String DECODED_31;
    static String DECODED_32;
    static String DECODED_33;
    static String DECODED_34;


    /**
     * A private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private XorStringTable() {
    }


    static {
        // This holds the encoded input for the current pass and is reassigned at the end of each
        // pass.
        String lastEncodedString = "";
        // Starting at -1 sends the first pass to the default branch, so DECODED_0 is filled before
        // DECODED_1.
        int previousSlot = -1;

        // The label lets case 33 leave the outer loop, since a plain break would only leave the
        // switch.
        decoding:
        while(true) {
            char[] chArray = lastEncodedString.toCharArray();
            int charLength = chArray.length;
            int charIndex = 0;
            // each character is XORed with a five-entry repeating key
            if (0 < charLength) do {
                char ch = chArray[charIndex];

                // The character's position modulo 5 selects the key entry, for example index 7
                // gives 7 % 5 = 2 and uses 34.
                switch (charIndex % 5) {
                    case 0:
                        // XOR with the same key undoes itself, so applying the key once turns the
                        // stored text back into its plain form.
                        chArray[charIndex] = (char) (ch ^ 30);
                        break;
                    case 1:
                        chArray[charIndex] = (char) (ch ^ 103);
                        break;
                    case 2:
                        chArray[charIndex] = (char) (ch ^ 34);
                        break;
                    case 3:
                        chArray[charIndex] = (char) (ch ^ 102);
                        break;
                    default:
                        chArray[charIndex] = (char) (ch ^ 119);
                        break;
                }

                ++charIndex;
            } while(charIndex < charLength);

            // String.intern returns the canonical instance, so equal decoded values share one
            // object.
            String decodedString = (new String(chArray)).intern();
            // The slot written is one past previousSlot. This keeps output order the same as input
            // order.
            switch(previousSlot) {
                case 0:
                    DECODED_1 = decodedString;
                    break;
                case 1:
                    DECODED_2 = decodedString;
                    break;
                case 2:
                    DECODED_3 = decodedString;
                    break;
                case 3:
                    DECODED_4 = decodedString;
                    break;
                case 4:
                    DECODED_5 = decodedString;
                    break;
                case 5:
                    DECODED_6 = decodedString;
                    break;
                case 6:
                    DECODED_7 = decodedString;
                    break;
                case 7:
                    DECODED_8 = decodedString;
                    break;
                case 8:
                    DECODED_9 = decodedString;
                    break;
                case 9:
                    DECODED_10 = decodedString;
                    break;
                case 10:
                    DECODED_11 = decodedString;
                    break;
                case 11:
                    DECODED_12 = decodedString;
                    break;
                case 12:
                    DECODED_13 = decodedString;
                    break;
                case 13:
                    DECODED_14 = decodedString;
                    break;
                case 14:
                    DECODED_15 = decodedString;
                    break;
                case 15:
                    DECODED_16 = decodedString;
                    break;
                case 16:
                    DECODED_17 = decodedString;
                    break;
                case 17:
                    DECODED_18 = decodedString;
                    break;
                case 18:
                    DECODED_19 = decodedString;
                    break;
                case 19:
                    DECODED_20 = decodedString;
                    break;
                case 20:
                    DECODED_21 = decodedString;
                    break;
                case 21:
                    DECODED_22 = decodedString;
                    break;
                case 22:
                    DECODED_23 = decodedString;
                    break;
                case 23:
                    DECODED_24 = decodedString;
                    break;
                case 24:
                    DECODED_25 = decodedString;
                    break;
                case 25:
                    DECODED_26 = decodedString;
                    break;
                case 26:
                    DECODED_27 = decodedString;
                    break;
                case 27:
                    DECODED_28 = decodedString;
                    break;
                case 28:
                    DECODED_29 = decodedString;
                    break;
                case 29:
                    DECODED_30 = decodedString;
                    break;
                case 30:
                    DECODED_31 = decodedString;
                    break;
                case 31:
                    DECODED_32 = decodedString;
                    break;
                case 32:
                    DECODED_33 = decodedString;
                    break;
                case 33:
                    DECODED_34 = decodedString;
                    // The labeled break ends the while(true) after DECODED_34. Without it the loop
                    // would not end, and the next pass would reach default and overwrite
                    // DECODED_0.
                    break decoding;
                default:
                    // With the exit at case 33, only the first pass, where previousSlot is -1,
                    // reaches this branch.
                    DECODED_0 = decodedString;
                    break;
            }

            // Advancing here, after the store, keeps the slot in step with the number of passes
            // done.
            previousSlot++;
            // The input is replaced before the next pass, so each pass works on its own string.
            lastEncodedString = "";
        }
    }
}
