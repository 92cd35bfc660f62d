/*
 * Holds the reply text that Gson fills from the "salida" key; the field stays null when the key is
 * absent.
 */
package raras.natura.enfermedades.Chat.API;

import com.google.gson.annotations.SerializedName;

/**
 * The chat server's answer: {"salida": "..."}.
 */
public class ModelMessage {

    @SerializedName("salida")
    private String salida;

    public String getSalida() {
        return salida;
    }
}
