/*
 * Counts one disease's matched symptoms; a counter is created at the first match, so Count starts
 * at 1 and plusCount adds each later one.
 */
package raras.natura.enfermedades.Chat;

/**
 * How many of one disease's symptoms the bot matched. Type is the disease (server index + 1); the
 * name is a label that the ranking does not read.
 */
public class SelfCounter {

    public int Type;
    public int Count = 1;

    public SelfCounter(String name, int type) {
        Type = type;
    }

    public void plusCount() {
        Count++;
    }
}
