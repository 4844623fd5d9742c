package com.quanorix.medical.api;

/**
 * Константы, связанные с обработкой API методов
 */
public final class ApiConstants {

    /**
     * Ид. приложения
     */
    public static final int APP_ID = 148;

    /**
     * Домены серверов
     */
    public static final String SERVER_DOMAIN = "http://content.example";
    public static final String TABLOY_SERVER_DOMAIN = "http://catalog.example";


    public static final String METHOD_GET_BASIC_ISSUES = "/mobile?getBasicIssuesAction";
    /**
     * Метод для получения списка свежих журналов с информацией о них
     */
    public static final String METHOD_GET_DATA = "/mobile.php/ajax/Common/Ishue/_mobileGetIshuesForAppIdEmail?&basic=1";

    /**
     * Метод для получения основной информации о конкретном журнале
     */
    public static final String METHOD_GET_DATA_ABOUT_ISSUE = "/mobile.php/ajax/Common/Ishue/_mobileGetIshueInfo";

    /**
     * Метод для отправки логов о загрузке журнала на сервер
     */
    public static final String METHOD_SEND_LOG = "/mobile.php/ajax/Common/Logs/addOpenIssueLog?mu_id=6666";

    /**
     * Метод для отправки логов о загрузке приложения на сервер
     */
    public static final String METHOD_SEND_LOG_APP = "/mobile.php/ajax/Common/Logs/addOpenAppLog?mu_id=6666";

    /**
     * Метод для проверки и записи активационного кода
     */
    public static final String METHOD_GET_KOD_ISSUE = "/mobile.php/ajax/Common/IssuesCodes/useCode";

    /**
     * Метод для отправки информации о покупке на сервер
     */
    public static final String METHOD_SEND_PURCHASE_INFO = "/mobile.php/ajax/Common/Ishue/_mobileSetIssueForEmail?email=userEmail&issue_id=issueId";

    /**
     * Метод для отправки информации о пролистывании журнала на сервер
     */
    public static final String METHOD_SEND_LOG_PAGESLIDED = "/mobile.php/ajax/Common/Logs/addPageSlidedLogAndroid?mu_id=6666&isLandscape=0";

    /**
     * Метод для отправки информации о действии на сервер
     */
    public static final String METHOD_SEND_LOG_ACTION = "/mobile.php/ajax/Common/Logs/addActionLogAndroid?mu_id=6666";

    /**
     * Метод получения цветового триплета
     */
    public static final String METHOD_GET_COLORS = "/mobile.php/ajax/Common/Aplikacje/getAppSettings";


}
