package com.quanorix.medical.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.api.model.BasicIssues;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Текущий менеджер/клиент для API
 */
public final class ApiServiceManager {

    /**
     * Единственный экземпляр ApiServiceManager
     */
    private static ApiServiceManager clientInstance;

    /**
     * Контекст активити
     */
    private final Context mContext;

    /**
     * Экземпляр текущего сервиса для взаимодействия с API
     */
    private final ApiService clientService;

    /**
     * Экземпляр сервиса для взаимодействия с API (TabloyApiService)
     */
    private final TabloyApiService tabloyService;

    /**
     * Инициализация ApiServiceManager
     *
     * @param context контекст активити
     * @return экземпляр ApiServiceManager
     */
    public static synchronized ApiServiceManager initService(final Context context) {
        if (clientInstance == null) {
            clientInstance = new ApiServiceManager(context);
        }
        return clientInstance;
    }

    /**
     * Конструктор
     *
     * @param context контекст активити
     */
    private ApiServiceManager(final Context context) {
        this.mContext = context;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.SERVER_DOMAIN)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        this.clientService = retrofit.create(ApiService.class);

        Retrofit retrofitTabloy = new Retrofit.Builder()
                .baseUrl(ApiConstants.TABLOY_SERVER_DOMAIN)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        this.tabloyService = retrofitTabloy.create(TabloyApiService.class);
    }

    /**
     * Метод получения списка всех журналов для выбранного приложения
     * выпуска журнала на сервере
     *
     * @param id некоторый номер (идентификатор), которое соответствует id
     * @param email email пользователя
     * @return вернет массив JsonObject
     */
    public static Call<JsonArray> getData(final int id, final String email) {
        return clientInstance.clientService.getData(email, id);
    }

    /**
     * Метод получения основной информации об конкретном
     * выпуске журнала на сервере
     *
     * @param issueId     некоторый номер (идентификатор), которое соответствует id
     * @param userMailObj email пользователя
     * @return вернет массив JsonObject
     */
    public static Call<JsonArray> getDataAboutIssue(final String userMailObj, final int issueId) {
        return clientInstance.clientService.getDataAboutIssue(userMailObj, issueId);
    }

    /**
     * Метод отправки логга о загрузке конкретного
     * выпуска журнала на сервер
     *
     * @param issueId     некоторый номер (идентификатор), которое соответствует id
     * @param userMailObj email пользователя
     * @return  JsonElement
     */
    public static Call<JsonElement> sendLog(final int issueId, final String userMailObj) {
        return clientInstance.clientService.sendLog(issueId, userMailObj);
    }

    /**
     * Метод отправки логга о загрузке приложения на сервер
     *
     * @param issueId     некоторый номер (идентификатор), которое соответствует id
     * @param userMailObj email пользователя
     * @return  JsonElement
     */
    public static Call<JsonElement> sendLogApp(int issueId, String userMailObj) {
        return clientInstance.clientService.sendLogApp(issueId, userMailObj);
    }

    /**
     * Метод отправки данных об активационном коде
     *
     * @param email   email пользователя
     * @param kodId   код выпуска
     * @param issueId id номера журнала
     * @return  JsonElement
     */
    public static Call<JsonElement> sendKodUsage(final String email, final String kodId, final int issueId) {
        return clientInstance.clientService.sendKodUsage(email, kodId, issueId);
    }

    /**
     * Метод отправки данных о покупке
     *
     * @param userMailObj email пользователя
     * @param issueId     номер номера журнала
     * @return  JsonElement
     */
    public static Call<JsonElement> sendPurchaseInfo(final String userMailObj, final int issueId) {
        return clientInstance.clientService.sendPurchaseInfo(userMailObj, issueId);
    }

    /**
     * Метод отправки данных о пролистывании журнала на сервер
     *
     * @param issueId       номер номера журнала
     * @param pageIndex     номер страницы
     * @param emailUserName email пользователя
     * @return  JsonElement
     */
    public static Call<JsonElement> sendLogPageSlided(int issueId, int pageIndex, String emailUserName) {
        return clientInstance.clientService.sendLogPageSlided(issueId, pageIndex, emailUserName);
    }

    /**
     * Метод отправки данных о действии на сервер
     *
     * @param id            ид действия
     * @param emailUserName email пользователя
     * @return  JsonElement
     */
    public static Call<JsonElement> sendLogAction(int id, String emailUserName) {
        return clientInstance.clientService.sendLogAction(id, emailUserName);
    }

    /**
     * Метод получения цветового триплета
     *
     * @param id ид приложения
     * @return  JsonElement
     */
    public static Call<JsonElement> getColors(int id) {
        return clientInstance.clientService.getColors(id);
    }

    /**
     * Метод получения основной информации о журналах
     *
     * @return BasicIssues
     */
    public static Call<BasicIssues> getBasicIssues() {
        return clientInstance.tabloyService.getBasicIssues();
    }

}
