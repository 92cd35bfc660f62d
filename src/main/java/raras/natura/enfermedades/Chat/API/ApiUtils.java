/*
 * Builds a fresh Retrofit client for the chat API on every call, with Gson turning JSON bodies
 * into the types that APIService returns.
 */
package raras.natura.enfermedades.Chat.API;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {

    /**
     * The chat server's address is the system property "raras.chat.url"; by default it is the
     * stand-in in stubs/ on this machine.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:8765/";

    public static APIService getAPIService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("raras.chat.url", DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
