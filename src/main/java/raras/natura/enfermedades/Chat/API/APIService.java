/*
 * Retrofit interface that posts autor and comentario as form fields to /raras/rarasView and parses
 * the reply as ModelMessage.
 */
package raras.natura.enfermedades.Chat.API;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {
    @FormUrlEncoded
    @POST("/raras/rarasView")
    Call<ModelMessage> sendPost(@Field("autor") String autor,
                        @Field("comentario") String comentario
    );

}
