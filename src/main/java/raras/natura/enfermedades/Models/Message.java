/*
 * Carries one chat message; only its text can change after creation, and updates and deletes in
 * the database find the row through its id.
 */
package raras.natura.enfermedades.Models;

/**
 * One row of a conversation. Side "r" is the user's message, side "l" the bot's reply.
 */
public class Message {

    /**
     * 0 unless set by the four-argument constructor, which AppDB uses when reading rows back.
     */
    private long id;
    private String idConversation;
    private String message;
    private String side;

    public Message(String idConversation, String message, String side) {
        this.idConversation = idConversation;
        this.message = message;
        this.side = side;
    }

    public Message(long id, String idConversation, String message, String side) {
        this(idConversation, message, side);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getIdConversation() {
        return idConversation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSide() {
        return side;
    }
}
