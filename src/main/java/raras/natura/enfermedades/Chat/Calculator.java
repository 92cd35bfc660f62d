/*
 * Scores a disease as the percentage of its listed symptoms that were matched.
 */
package raras.natura.enfermedades.Chat;

public class Calculator {

    /**
     * Number of symptoms of each disease, by type - 1: the order of the string-array "diseases"
     * and of the chat server's table.
     */
    static final int[] SYMPTOMS_PER_DISEASE = {4, 5, 5, 6, 5};

    /** The percentage of disease type's symptoms that were matched. */
    public static float calcProb(int count, int type) {
        // 100f forces float division: 2 matches of type 5 give 2 * 100 / 5 = 40.0, and a type
        // outside 1..5 throws ArrayIndexOutOfBoundsException.
        return count * 100f / SYMPTOMS_PER_DISEASE[type - 1];
    }
}
