package raras.natura.enfermedades.Chat;

/**
 * How many of one disease's symptoms the bot matched. Type is the disease (server index + 1).
 */
public class SelfCounter {

    public String Name;
    public int Type;
    public int Count = 1;

    public SelfCounter(String name, int type) {
        Name = name;
        Type = type;
    }

    public void plusCount() {
        Count++;
    }
}
