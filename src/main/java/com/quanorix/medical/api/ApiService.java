package com.quanorix.medical.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Текущий сервис для взаимодействия с API
 */
interface ApiService {

    /**
     * Метод получения списка всех журналов для выбранного приложения
     * выпуска журнала на сервере
     *
     * @param id некоторый номер (идентификатор), которое соответствует id
     * @return вернет массив JsonObject
     */
    @GET(ApiConstants.METHOD_GET_DATA)
    Call<JsonArray> getData(@Query("userEmail") String email, @Query("app_id") int id);

    /**
     * Метод получения основной информации об конкретном
     * выпуске журнала на сервере
     *
     * @param issueId     некоторый номер (идентификатор), которое соответствует id
     * @param userMailObj email пользователя
     * @return вернет массив JsonObject
     */
    @GET(ApiConstants.METHOD_GET_DATA_ABOUT_ISSUE)
    Call<JsonArray> getDataAboutIssue(@Query("userEmail") String userMailObj, @Query("issueId") int issueId);

    /**
     * Метод отправки логга о загрузке конкретного
     * выпуска журнала на сервер
     *
     * @param issueId     некоторый номер (идентификатор), которое соответствует id
     * @param userMailObj email пользователя
     * @return JsonElement
     */
    @GET(ApiConstants.METHOD_SEND_LOG)
    Call<JsonElement> sendLog(@Query("issue_id") int issueId, @Query("param_2") String userMailObj);

    /**
     * Метод отправки логга о загрузке приложения на сервер
     *
     * @param issueId     некоторый номер (идентификатор), которое соответствует id
     * @param userMailObj email пользователя
     * @return JsonElement
     */
    @GET(ApiConstants.METHOD_SEND_LOG_APP)
    Call<JsonElement> sendLogApp(@Query("issue_id") int issueId, @Query("param_2") String userMailObj);

    /**
     * Метод отправки данных об активационном коде
     *
     * @param email   email пользователя
     * @param kodId   код выпуска
     * @param issueId id номера журнала
     * @return JsonElement
     */
    @POST(ApiConstants.METHOD_GET_KOD_ISSUE)
    Call<JsonElement> sendKodUsage(@Query("email") String email, @Query("code") String kodId, @Query("issue_id") int issueId);

    /**
     * Метод отправки данных о покупке
     *
     * @param userMailObj email пользователя
     * @param issueId     номер номера журнала
     * @return JsonElement
     */
    @GET(ApiConstants.METHOD_SEND_PURCHASE_INFO)
    Call<JsonElement> sendPurchaseInfo(@Query("userEmail") String userMailObj, @Query("issueId") int issueId);

    /**
     * Метод отправки данных о пролистывании журнала на сервер
     *
     * @param issueId       ид ишью
     * @param pageIndex     номер страницы
     * @param emailUserName email пользователя
     * @return JsonElement
     */
    @GET(ApiConstants.METHOD_SEND_LOG_PAGESLIDED)
    Call<JsonElement> sendLogPageSlided(@Query("issueId") int issueId, @Query("pageIndex") int pageIndex, @Query("userEmail") String emailUserName);

    /**
     * Метод отправки данных о действии на сервер
     *
     * @param id            ид действия
     * @param emailUserName email пользователя
     * @return JsonElement
     */
    @GET(ApiConstants.METHOD_SEND_LOG_ACTION)
    Call<JsonElement> sendLogAction(@Query("actionId") int id, @Query("userEmail") String emailUserName);

    /**
     * Метод получения цветового триплета
     *
     * @param id ид приложения
     * @return JsonElement
     */
    @GET(ApiConstants.METHOD_GET_COLORS)
    Call<JsonElement> getColors(@Query("app_id") int id);

}
