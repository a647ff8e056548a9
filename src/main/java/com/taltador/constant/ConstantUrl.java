/*
 * Holds the endpoint strings the app uses. Most are static fields that join a server base with a
 * path segment; the rest are full addresses of outside search, image and currency services. Java
 * initializes these static fields in textual order when the class is first used, so each derived
 * field must come after the base it reads. Every base is read from a system property only once, at
 * that moment. The fields are not final, so reassigning a base later leaves the strings already
 * built from it unchanged.
 */
package com.taltador.constant;

public class ConstantUrl {

    /**
     * Read from the taltador.base_url system property, falling back to the default, so the
     * property must be set before anything touches this class. Give it no trailing slash, because
     * the derived bases add their own leading slash.
     */
    public static String BASE_URL = System.getProperty("taltador.base_url", "https://app-host.example");
    /**
     * The four page links are fixed constants, not built from BASE_URL, so changing the base
     * property does not move them.
     */
    public static final String TERMS_LINK = "https://app-host.example/terms-condition";
    public static final String PRIVACY_LINK = "https://app-host.example/privacy-policy";
    public static final String ABOUT_LINK = "https://app-host.example/#about";
    public static final String FAQ_LINK = "https://app-host.example/faq";

    // BUDDY

    public static String BASE_URL_BUDDY = BASE_URL + "/buddyapp/buddy/";
    /**
     * Each buddy endpoint is BASE_URL_BUDDY plus a lowercase path. BASE_URL_BUDDY already ends in
     * a slash, so a base of h makes this h/buddyapp/buddy/login.
     */
    public static String LOGIN = BASE_URL_BUDDY + "login";
    public static String SIGNUP = BASE_URL_BUDDY + "signup";

    public static String FORGOT_PASSWORD = BASE_URL_BUDDY + "forgotpassword";
    public static String RESEND_EMAIL_LINK = BASE_URL_BUDDY + "resendemaillink";
    public static String SOCIAL_LOGIN = BASE_URL_BUDDY + "sociallogin";
    public static String CREATE_PASSWORD = BASE_URL_BUDDY + "createpassword";
    public static String CHANGE_PASSWORD_BUDDY = BASE_URL_BUDDY + "changepassword";
    public static String UPDATE_PROFILE_BUDDY = BASE_URL_BUDDY + "updateprofile";
    public static String LOGOUT_BUDDY = BASE_URL_BUDDY + "logout";

    // TRAVELLER

    public static String BASE_URL_TRAVELLER = BASE_URL + "/buddyapp/traveller/";

    /**
     * Traveller endpoints hang off BASE_URL_TRAVELLER, which is BASE_URL plus
     * /buddyapp/traveller/, so the same base h gives h/buddyapp/traveller/logout.
     */
    public static String LOGOUT_TRAVELLER = BASE_URL_TRAVELLER + "logout";
    public static String CHANGE_PASSWORD_TRAVELLER = BASE_URL_TRAVELLER + "changepassword";
    public static String UPDATE_PROFILE_TRAVELLER = BASE_URL_TRAVELLER + "updateprofile";

    /**
     * From here buddy and traveller endpoints are interleaved, each built on whichever base its
     * own initializer names.
     */
    public static String PROFILE_INFO_BUDDY = BASE_URL_BUDDY + "profileinfo";
    public static String GET_FACILITY_LANGUAGE = BASE_URL_BUDDY + "getfacilitylanguage";
    public static String GET_LANGUAGE_TRAVELLER = BASE_URL_TRAVELLER + "getlanguage";
    public static String UPDATE_FACILITY_LANGUAGE = BASE_URL_BUDDY + "updatefacilitylanguage";
    public static String UPDATECITY = BASE_URL_BUDDY + "updatecity";
    public static String UPDATEPROFILE = BASE_URL_BUDDY + "updateprofile";

    public static String SEARCHBUDDY = BASE_URL_TRAVELLER + "searchbuddy";
    public static String GETBUDDYPROFILE = BASE_URL_TRAVELLER + "getbuddyprofile";
    public static String FAVOURITE = BASE_URL_TRAVELLER + "favourite";
    public static String FAVOURITELIST = BASE_URL_TRAVELLER + "favouritelist";
    public static String SUBMITFEEDBACK = BASE_URL_BUDDY + "submitfeedback";
    public static String SUBMITFEEDBACK_TRAVELLER = BASE_URL_TRAVELLER + "submitfeedback";
    public static String BOOKNOW_TRAVELLER = BASE_URL_TRAVELLER + "booknow";
    public static String REQUESTCHATLIST_BUDDY = BASE_URL_BUDDY + "requestchatlist";
    public static String CANCELREQUEST_TRAVELLER = BASE_URL_TRAVELLER + "cancelrequest";
    public static String REQUEST_ACCEPT_REJECT_BUDDY = BASE_URL_BUDDY + "requestacceptreject";
    public static String MYBUDDY_TRAVELLER = BASE_URL_TRAVELLER + "mybuddy";
    public static String MYBOOKING_BUDDY = BASE_URL_BUDDY + "mybooking";
    public static String NOTIFICATIONLIST_BUDDY = BASE_URL_BUDDY + "notificationlist";
    public static String NOTIFICATIONLIST_TRAVELLER = BASE_URL_TRAVELLER + "notificationlist";
    public static String GETBUDDYFACILITY_TRAVELLER = BASE_URL_TRAVELLER + "getbuddyfacility";
    public static String SENDFACILITYREQUEST_TRAVELLER = BASE_URL_TRAVELLER + "sendfacilityrequest";
    public static String TRAVELLERFACILITYREQUEST_BUDDY = BASE_URL_BUDDY + "travellerfacilityrequest";
    public static String REJECTTRAVELLERREQUEST_BUDDY = BASE_URL_BUDDY + "rejecttravellerrequest";
    public static String CANCELCHAT_TRAVELLER = BASE_URL_TRAVELLER + "cancelchat";
    public static String SUBMITCHARGE_TRAVELLER = BASE_URL_BUDDY + "submitcharge";
    public static String ACCEPTRESPONDEDREQUEST_TRAVELLER = BASE_URL_TRAVELLER + "acceptrespondedrequest";
    public static String REJECTFACILITYREQUEST_TRAVELLER = BASE_URL_TRAVELLER + "rejectfacilityrequest";
    /**
     * Path segments are kept exactly as written, mixed case included, as here and in myNoteList,
     * addMyNote, addReservation and getIATA; changing the case changes the URL string.
     */
    public static String RESPONDEDFACILITY_TRAVELLER = BASE_URL_TRAVELLER + "RespondedFacility";
    public static String RATINGREVIEWLIST_TRAVELLER = BASE_URL_TRAVELLER + "ratingreviewlist";
    public static String RATINGREVIEWLIST_BUDDY = BASE_URL_BUDDY + "ratingreviewlist";
    public static String BOOKINGHISTORY_BUDDY = BASE_URL_BUDDY + "bookinghistory";
    public static String BOOKINGHISTORY_TRAVELLER = BASE_URL_TRAVELLER + "bookinghistory";
    public static String ADD_RATING_REVIEW_TRAVELLER = BASE_URL_TRAVELLER + "add_rating_review";
    public static String FACILITYREQUESTHISTORY_TRAVELLER = BASE_URL_TRAVELLER + "facilityrequesthistory";
    public static String FACILITYREQUESTHISTORY_BUDDY = BASE_URL_BUDDY + "facilityrequesthistory";
    public static String CREATEEPHEMERALKEY = BASE_URL_TRAVELLER + "createephemeralkey";
    public static String INTENT_PAY = BASE_URL_TRAVELLER + "intentPay";
    public static String ADD_BANK_ACCOUNT_BUDDY = BASE_URL_BUDDY + "addbankaccount";
    public static String GET_ACCOUNT_DETAIL = BASE_URL_BUDDY + "getaccountdetail";
    public static String GETBOOKINGAMOUNT = BASE_URL_TRAVELLER + "getbookingamount";

    public static String VERSION = BASE_URL_BUDDY + "checkversion";

    public static String VIEWGALLERY = BASE_URL_BUDDY + "viewgallery";
    public static String DELETEGALLERY = BASE_URL_BUDDY + "deletegallery";
    public static String ADDGALLERY = BASE_URL_BUDDY + "addgallery";
    public static String ADDDESCRIPTION= BASE_URL_BUDDY + "adddescription";
    public static String NEEDTOKNOW = BASE_URL_TRAVELLER + "needtoknow";


    /**
     * GETCITY and GETCITY_BUDDY share the getcity segment but sit under different bases, so they
     * are distinct URLs.
     */
    public static String GETCITY = BASE_URL_TRAVELLER + "getcity";
    public static String GETCOUNTRY = BASE_URL_BUDDY + "getcountry";
    public static String GETCITY_BUDDY = BASE_URL_BUDDY + "getcity";
    public static String GET_SERVICEABLE_CITY = BASE_URL_BUDDY + "getserviceablecity";

    public static String DEALS = BASE_URL_TRAVELLER + "deals";
    public static String MYNOTELIST = BASE_URL_TRAVELLER + "myNoteList";
    public static String NOTE = BASE_URL_TRAVELLER + "note";
    public static String DELETE_IMAGE = BASE_URL_TRAVELLER + "deleteimage";
    public static String ADD_MY_NOTE = BASE_URL_TRAVELLER + "addMyNote";
    public static String DELETE_NOTE = BASE_URL_TRAVELLER + "deletenote";
    public static String DEALDETAIL = BASE_URL_TRAVELLER + "dealdetail";
    public static String REMINDER_DETAIL = BASE_URL_TRAVELLER + "reminderdetail";

    public static String ADD_RESERVATION = BASE_URL_TRAVELLER + "addReservation";
    public static String RESERVATION_TYPE = BASE_URL_TRAVELLER + "reservationtype";
    public static String RESERVATION_LIST = BASE_URL_TRAVELLER + "reservationList";
    public static String DELETE_RESERVATION = BASE_URL_TRAVELLER + "deleteReservation";
    public static String DELETE_RESERVATION_DOC = BASE_URL_TRAVELLER + "deletereservationdoc";



    public static String GETCITYID = BASE_URL_TRAVELLER + "getCityId";
    /**
     * Each outside host comes from its own system property. Addresses that end in ? expect the
     * caller to append the query, such as key=value pairs joined by &, directly after it.
     */
    public static String HOTEL_API = System.getProperty("taltador.hotellook_url", "http://engine.hotellook.com") + "/api/v2/search/start.json?";
    /**
     * Reads the same host property as HOTEL_API, so one override moves both hotel addresses.
     */
    public static String HOTEL_LIST_API = System.getProperty("taltador.hotellook_url", "http://engine.hotellook.com") + "/api/v2/search/getResult.json?";

    public static String FLIGHT_LIST_API_KIWI=System.getProperty("taltador.kiwi_url", "https://kiwicom-prod.apigee.net") + "/v2/search?";
    /**
     * Unlike the result address below, this one has no trailing ?, so a caller adding a query must
     * supply the ? itself.
     */
    public static String FLIGHT_SEARCH = System.getProperty("taltador.travelpayouts_url", "http://api.travelpayouts.com") + "/v1/flight_search";
    public static String FLIGHT_SEARCH_RESULT = System.getProperty("taltador.travelpayouts_url", "http://api.travelpayouts.com") + "/v1/flight_search_results?";

    public static String GET_IATA = BASE_URL_TRAVELLER + "getIATA";
    public static String GLOBAL_CITY = BASE_URL_TRAVELLER + "globalcity";
    public static String GET_SERVICEABLE_CITY_T = BASE_URL_TRAVELLER + "getserviceablecity";

    /**
     * Already carries a fixed query, including base=GBP, so further parameters must be appended
     * with &, not ?.
     */
    public static String GET_FIXER_IO = System.getProperty("taltador.fixer_url", "http://data.fixer.io") + "/api/latest?access_key=YOUR_FIXER_ACCESS_KEY&base=GBP";

    /**
     * Top attractions: a places text search, one place's details and its photos.
     */
    public static String PLACES_URL = System.getProperty("taltador.places_url", "https://maps.googleapis.com") + "/maps/api/place/";
    /**
     * Each places address is PLACES_URL, the places host plus /maps/api/place/, followed by one
     * endpoint, so overriding taltador.places_url moves all three.
     */
    public static String PLACES_SEARCH = PLACES_URL + "textsearch/json?";
    public static String PLACES_DETAIL = PLACES_URL + "details/json?";
    public static String PLACES_PHOTO = PLACES_URL + "photo?";

    /**
     * Airline logos (by IATA code) and hotel photos (by hotel id).
     */
    public static String AIRLINE_LOGO_URL = System.getProperty("taltador.airline_logo_url", "https://images.kiwi.com") + "/airlines/64/";
    /**
     * Both image bases end in a slash, so the code or id is appended directly with no separator;
     * each base reads its own host property.
     */
    public static String HOTEL_PHOTO_URL = System.getProperty("taltador.hotel_photo_url", "https://photo.hotellook.com") + "/image_v2/limit/";
}
