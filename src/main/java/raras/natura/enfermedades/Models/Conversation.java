/*
 * Carries one conversation row; the constructor without an id is for a conversation not yet saved,
 * whose id stays null until it is read back with the id SQLite assigned.
 */
package raras.natura.enfermedades.Models;

public class Conversation {

    private String id;
    private int userId;
    private String date;
    private String description;

    public Conversation(int userId, String date, String description) {
        this.userId = userId;
        this.date = date;
        this.description = description;
    }

    public Conversation(String id, int userId, String date, String description) {
        this(userId, date, description);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
