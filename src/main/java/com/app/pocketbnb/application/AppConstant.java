/*
 * Holds the constants shared across the application: webservice endpoint addresses, the JSON key
 * names exchanged with those services, activity request and action codes, booking and room codes,
 * and date patterns. Every endpoint except the four absolute page and video addresses is built by
 * concatenating a script name onto HOST while the class initializes. So the host in effect at that
 * moment applies to all of them for the rest of the process, and setting the property later
 * changes nothing. Many key constants hold the same string, so at runtime they are interchangeable
 * even though they sit under different headings.
 */
package com.app.pocketbnb.application;

import java.text.SimpleDateFormat;

public class AppConstant {
    public static final String PKG = "com.app.pocketbnb";

    public static final Boolean USER_LOGGED = true;
    public static final Boolean DEBUG_MODE = true;

    /**
     * Every webservice URL below is built by appending a script name to this value, so it must
     * keep its trailing slash. The system property "pocketbnb.host" points it at another server.
     */
    public static final String HOST = System.getProperty("pocketbnb.host", "https://www.guesthouse-app.example/webservices/");

    public static final String IMAGE_DIRECTORY_NAME = "PocketBnB";

    /**
     * Request codes for camera capture and photo picking. The values 100, 200 and 300 come back in
     * the ACTION_ codes below, so each value is distinct only within its own group.
     */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;

    public static final int SELECT_PHOTO = 300;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static final int MAX_AUTOMATIC_IDENTIFY_FIELDS = 4;

    public static final int INFO_LABEL_LIST_ORDINABLE_DURATION = 3000;

    /**
     * Action codes step by 100, except ACTION_CONFIRM_DELETE_BOOKING, which sits at 1050 between
     * the confirm code (1000) and the delete code (1100). The codes are all distinct from one
     * another.
     */
    public static final int ACTION_ADD_MODIFY_ROOM = 100;
    public static final int ACTION_ADD_MODIFY_TARIFF = 200;
    public static final int ACTION_ADD_MODIFY_SERVICE = 300;
    public static final int ACTION_ADD_MODIFY_CLIENT = 400;
    public static final int ACTION_ADD_MODIFY_TEMPLATE = 500;
    public static final int ACTION_MODIFY_BOOKING = 600;
    public static final int ACTION_MODIFY_DETAILS_BOOKING = 700;
    public static final int ACTION_ADD_MODIFY_CHECKIN = 800;
    public static final int ACTION_CLONE_TARIFF = 900;
    public static final int ACTION_CONFIRM_BOOKING = 1000;
    public static final int ACTION_CONFIRM_DELETE_BOOKING = 1050;
    public static final int ACTION_DELETE_BOOKING = 1100;
    public static final int ACTION_BOOKING_END = 1200;

    public static final int BOOKING_CONFIRMED = 1;
    public static final int BOOKING_TO_CONFIR = 2;
    public static final int BOOKING_EXTERN = 3;

    /**
     * Numbered 1 to 4 in the same order as the ROOM_SINGLE to ROOM_MULTIPLE key strings below, so
     * code 3 pairs with ROOM_MATRIMONIAL.
     */
    public static final int ROOM_TYPE_SINGLE = 1;
    public static final int ROOM_TYPE_DOUBLE = 2;
    public static final int ROOM_TYPE_MATRIMONIAL = 3;
    public static final int ROOM_TYPE_MULTIPLE = 4;

    public static final int SMS_SENT_RESULT = 2;
    public static final int EMAIL_SENT_RESULT = 1;

    /**
     * Action words are spelled in Italian, while the result strings that follow mix English add
     * and modify words with Italian delete words.
     */
    public static final String SET_ACTION_TYPE_ADD = "aggiungi";
    public static final String SET_ACTION_TYPE_MODIFY = "modifica";
    public static final String SET_ACTION_TYPE_DELETE = "elimina";

    public static final String SET_ROOM_ADD_OK = "add_ok";
    public static final String SET_ROOM_MODIFY_OK = "modify_ok";
    public static final String SET_ROOM_ADD_KO = "add_ko";
    public static final String SET_ROOM_MODIFY_KO = "modify_ko";
    /**
     * Delete results use the elimina prefix rather than the English pattern of the add and modify
     * results, so a check written for one spelling will not match the other.
     */
    public static final String SET_ROOM_DELETE_OK = "elimina_ok";
    public static final String SET_DELETE_KO = "elimina_ko";
    /**
     * This value begins with the full text of SET_DELETE_KO, so a startsWith check on
     * SET_DELETE_KO also matches it; only an equality check tells the two apart.
     */
    public static final String SET_DELETE_KO_BOOKING = "elimina_ko_prenotazione_esistente";

    /**
     * The three patterns order the same day differently: year, month, day with slashes; year,
     * month, day with dashes for server requests; and day, month, year with slashes. Text written
     * with one pattern will not parse with another.
     */
    public static final String EN_DATE_FORMAT = "yyyy/MM/dd";
    public static final String EN_DATE_FORMAT_SERVER_REQUEST = "yyyy-MM-dd";
    public static final String IT_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Most endpoints end in "?" so a query string can be appended directly. For example, a value
     * of "id=5" makes this URL HOST, then GetCamere.php?, then id=5, with no separator added.
     */
    public static final String URL_GET_ROOMS = HOST + "GetCamere.php?";
    public static final String URL_GET_ROOMS_BY_DATE = HOST + "GetCamereByDate.php?";
    public static final String URL_GET_ROOM_DETAILS = HOST + "GetCamera.php?";
    public static final String URL_SET_ROOM = HOST + "SetCamera.php?";
    /**
     * Unlike the query endpoints around it, this one and the other list-order, greeting,
     * booking-save, TXT and video endpoints carry no "?" suffix.
     */
    public static final String URL_SET_ROOM_LIST_ORDER = HOST + "SetCamereOrdine.php";
    public static final String URL_GET_BOOKINGS_SEARCH_LIST = HOST + "GetPrenotazioniElenco.php?";
    public static final String URL_GET_BOOKINGS = HOST + "GetPrenotazioni.php?";
    public static final String URL_GET_CHECKIN_LIST = HOST + "GetCheckinElenco.php?";
    public static final String URL_GET_CHECKIN_BOOKING_LIST = HOST + "GetPrenotazioniCheckin.php?";
    public static final String URL_GET_CHECKIN_DETAILS = HOST + "GetCheckinDettaglio.php?";
    public static final String URL_SET_CHECKIN = HOST + "SetCheckin.php?";
    public static final String URL_GET_BIRTHDAY_CLIENTS = HOST + "GetCompleanni.php?";
    public static final String URL_SET_AUGURI = HOST + "SetAuguri.php";
    public static final String URL_GET_ACCOUNT_DETAILS = HOST + "GetProfilo.php?";
    public static final String URL_SET_PROFILE = HOST + "ModificaProfilo.php?";
    public static final String URL_GET_SERVICES = HOST + "GetServizi.php?";
    public static final String URL_GET_SERVICE_DETAILS = HOST + "GetServizio.php?";
    public static final String URL_SET_SERVICE = HOST + "SetServizio.php?";
    public static final String URL_GET_CLIENTS = HOST + "GetClienti.php?";
    public static final String URL_GET_CLIENT_DETAILS = HOST + "GetCliente.php?";
    public static final String URL_SET_CLIENT = HOST + "SetCliente.php?";
    public static final String URL_SET_BOOKING = HOST + "SetPrenotazione.php";
    public static final String URL_GET_BOOKING_DETAILS = HOST + "GetPrenotazione.php?";
    public static final String URL_CONFIRM_BOOKING = HOST + "ConfermaPrenotazione.php?";
    public static final String URL_DELETE_BOOKING = HOST + "DeletePrenotazione.php?";
    public static final String URL_SET_DATES_BOOKING_CHANGES = HOST + "ModificaDate.php?";
    public static final String URL_GET_TARIFF_DETAILS = HOST + "GetTariffa.php?";
    public static final String URL_SET_TARIFF = HOST + "SetTariffa.php?";
    public static final String URL_GET_TARIFFS_BY_ROOM = HOST + "GetTariffeByCamera.php?";
    public static final String URL_GET_TYPES_BY_ROOM = HOST + "GetTipoByCamera.php?";
    public static final String URL_SET_TARIFF_EXTRA_BOOKING_CHANGES = HOST + "ModificaTariffaExtra.php?";
    public static final String URL_SET_CLIENT_ROOM_BOOKING_CHANGES = HOST + "ModificaCameraCliente.php?";
    public static final String URL_SET_ECONOMIC_CONDITION_BOOKING_CHANGES = HOST + "ModificaCondizioniEconomiche.php?";
    public static final String URL_SET_SERVICE_LIST_ORDER = HOST + "SetServiziOrdine.php";
    public static final String URL_USER_LOGIN = HOST + "GetLogin.php?";
    public static final String URL_USER_REGISTER = HOST + "SetRegistrazione.php?";
    public static final String URL_GET_TEMPLATES = HOST + "GetTemplates.php?";
    public static final String URL_GET_TEMPLATE_DETAILS = HOST + "GetTemplate.php?";
    public static final String URL_SET_TEMPLATE = HOST + "SetTemplate.php?";
    public static final String URL_SET_TEMPLATE_LIST_ORDER = HOST + "SetTemplateOrdine.php";
    public static final String URL_SET_CREATE_FILE_TXT = HOST + "GetTXT.php";
    /**
     * Absolute address not built from HOST, so the pocketbnb.host property does not redirect it;
     * the same holds for the renewal, password, and template-video addresses.
     */
    public static final String URL_PRIVACY_POLICY = "https://www.guesthouse-app.example/privacy-policy";
    public static final String URL_GET_VIDEO_TUTORIAL = HOST + "GetVideo.php";
    public static final String URL_SUBSCRIPTION_RENEW = "https://www.guesthouse-app.example/prodotto/abbonamento/";
    public static final String URL_CHANGE_PSW = "https://www.guesthouse-app.example/forgot_password.php";

    public static final String ULR_VIDEO_TUTORIAL_TEMPLATE = "https://www.guesthouse-app.example/template.mp4";

    public static final String MYSELF = "myself";
    public static final String OTHER = "other";
    public static final String WHATSAPP = "WhatsApp";

    /**
     * Uses the same pattern as EN_DATE_FORMAT_SERVER_REQUEST, but written out as a literal, so
     * editing one does not change the other.
     */
    public static final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static final Boolean FALSE = false;
    public static final Boolean TRUE = true;

    public static final String IMAGE_URI = "imageUri";

    //////////////////////////USER JSON TAG///////////////////////////////////////////////////////
    public static final String USER = "user";

    public static final String USER_BUSINESS_NAME = "ragione_sociale";

    /**
     * Both constants are the plain key "id", and BOOKING_ID, ROOM_ID and TARIFF_ID below hold the
     * same string, so any of them reads the same JSON field.
     */
    public static final String USER_LOGIN_ID = "id";
    public static final String USER_ID = "id";
    public static final String USER_ID_FULL = "id_utente";
    /**
     * Same string as ID_BNB under the booking tags.
     */
    public static final String USER_ID_BNB = "id_bnb";
    public static final String USER_ENABLED = "abilitato";
    public static final String USER_ADMIN = "amministratore";
    /**
     * "nome" and "cognome" are also the values of CLIENT_FIRSTNAME, NAME, CLIENT_LASTNAME and
     * SURNAME, whereas USER_NAME and USER_SURNAME use the different keys "name" and "surname".
     */
    public static final String USER_FIRSTNAME = "nome";
    public static final String USER_LASTNAME = "cognome";
    public static final String USER_NAME = "name";
    public static final String USER_SURNAME = "surname";
    public static final String USER_USERNAME = "username";
    public static final String PROFILE_TYPE = "profile_type";

    public static final String USER_TOKEN = "token";

    /**
     * Same key as CHECKIN_EMAIL; USER_ADDRESS below is also the same string as CLIENT_ADDRESS.
     */
    public static final String USER_EMAIL = "email";
    public static final String USER_PASSWORD = "password";

    public static final String USER_ADDRESS = "indirizzo";
    public static final String USER_BILLING_ADDRESS = "indirizzo_fatturazione";

    public static final String USER_CF = "codice_fiscale";
    public static final String USER_P_IVA = "partita_iva";

    public static final String LINK = "link";

    public static final String BNB_ADDRESS = "indirizzo_bnb";
    public static final String BNB_NAME = "nome_bnb";

    /* ROOM JSON TAG */
    public static final String STATUS = "status";
    public static final String GENDER = "sesso";
    /**
     * Single-letter values stored under the GENDER key, not keys themselves.
     */
    public static final String MALE = "M";
    public static final String FEMALE = "F";
    public static final String TITLE = "post_title";
    public static final String CLIENT = "cliente";
    public static final String ROOM = "camera";
    public static final String ROOM_SINGLE = "singola";
    public static final String ROOM_DOUBLE = "doppia";
    public static final String ROOM_MATRIMONIAL = "matrimoniale";
    public static final String ROOM_MULTIPLE = "multipla";

    public static final String CLIENT_ID = "id_cliente";
    /**
     * Same string as SERVICE_TYPE_ID, so service and room type identifiers share one key name.
     */
    public static final String TYPE_ID = "id_tipo";
    public static final String STATE_ID = "id_stato";
    public static final String START_DATE = "data_inizio";
    public static final String END_DATE = "data_fine";

    /* RESULT JSON TAG */
    public static final String RESULTS = "results";
    public static final String SET_ACTION = "action";
    public static final String MESSAGE = "message";
    public static final String ERROR = "error";
    public static final String OK = "ok";
    public static final String ROOMS = "camere";
    public static final String TYPES = "tipi";
    public static final String SERVICES = "servizi";

    /* BOOKINGS JSON TAG */
    public static final String BOOKINGS = "prenotazioni";
    public static final String BOOKING_EXPIRED = "prenotazioni_scadute";
    public static final String PREVIOUS_BOOKING = "precedenti_prenotazioni";
    public static final String ID_BNB = "id_bnb";
    public static final String BOOKING_ID = "id";
    public static final String ID_ORDINE = "id_ordine";
    public static final String BOOKING_DATE = "data_opzione";

    /* CHECKIN JSON TAG */
    public static final String CHECKOUT = "check_out";
    public static final String CHECKIN = "check_in";
    public static final String DATE = "date";
    public static final String ROOM_ID = "id";
    public static final String ROOM_PRICE = "prezzo_totale_camera";
    public static final String ROOM_NAME = "nome_camera";

    /**
     * Display labels ending in a colon, used as text rather than as JSON keys.
     */
    public static final String CHECKIN_FROM = "Da:";
    public static final String CHECKIN_TO = "A:";
    public static final String CHECKIN_ROOM = "Camera:";
    public static final String CHECKIN_CLIENT = "Cliente:";

    /* BIRTHDAY CLIENT */
    public static final String BIRTHDAY_CLIENTS_ID = "id_clienti";
    public static final String MESSAGE_SENT = "id_auguri_inviati";
    public static final String CHECKIN_ID = "id_checkin";
    public static final String CHECKIN_DOC_NUMBER = "documento_id";
    public static final String CHECKIN_DOC_DATE = "documento_data";
    public static final String CHECKIN_DOC_TYPE = "documento_tipo";
    public static final String CHECKIN_PHONE = "telefono";
    public static final String CHECKIN_EMAIL = "email";

    /* SERVICES JSON TAG */
    public static final String SERVICE_ID = "id_servizio";
    public static final String SERVICE_TYPE = "tipo_servizio";
    /**
     * Service type codes are strings "1" to "4", not ints, so they only match values handled as
     * text; comparing them against a parsed number will never be equal.
     */
    public static final String SERVICE_TYPE_EVERY = "1";
    public static final String SERVICE_TYPE_FOR_PERSON = "2";
    public static final String SERVICE_TYPE_FOR_NIGHT = "3";
    public static final String SERVICE_TYPE_FOR_PERSON_FOR_NIGHT = "4";
    public static final String SERVICE_TYPE_ID = "id_tipo";

    /* CLIENT JSON TAG */
    public static final String CLIENTS = "clienti";
    public static final String CLIENT_FIRSTNAME = "nome";
    public static final String CLIENT_LASTNAME = "cognome";
    public static final String NAME = "nome";
    public static final String SURNAME = "cognome";
    public static final String CLIENT_ADDRESS = "indirizzo";
    /**
     * The key for the city is the birthplace field, so the city value travels as luogo_nascita.
     */
    public static final String CLIENT_CITY = "luogo_nascita";
    public static final String CLIENT_DOB = "data_nascita";
    /**
     * Same key as CHECKIN_PHONE under the birthday and check-in tags.
     */
    public static final String PHONE = "telefono";
    public static final String PRICE = "prezzo";
    public static final String NUMBER_NIGHTS = "numero_notti";
    public static final String NUMBER_PERSONS = "numero_persone";

    /* TARIFFS TAG JSON */
    public static final String TARIFFS = "tariffe";
    public static final String TARIFF_ID = "id";
    public static final String TARIFF = "tariffa";
    /**
     * Distinct from PRICE ("prezzo") and ROOM_PRICE, so tariff, generic and room prices are read
     * from separate fields.
     */
    public static final String TARIFF_PRICE = "prezzo_tariffa";

    /* TEMPLATE JSON TAG */
    public static final String TEMPLATE_ID = "id_template";
    public static final String TEMPLATE_HEADER = "header";
    public static final String TEMPLATE_FOOTER = "footer";


    /**
     * The four-letter text, not a Java null reference. It matches a field whose value arrives as
     * the word null in text form.
     */
    public static final String NULL = "null";

    /**
     * Upper case, so as a key it differs from every lower-case "id" constant above, because key
     * matching is case-sensitive.
     */
    public static final String ID = "ID";

}
