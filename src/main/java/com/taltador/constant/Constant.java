/*
 * Collects shared literals in one holder: string names for request fields, flags and stored
 * values, fixed query fragments for searches, and integer codes, all static, so no instance is
 * needed. Most fields are static final with literal initializers, so they are compile-time
 * constants that javac copies into every class using them, and changing one requires recompiling
 * those classes. A few String fields lack final and are read at runtime instead. Values are
 * compared as written: string matches are case-sensitive, and several names share a value.
 */
package com.taltador.constant;

/**
 * Constant fields are stored in it
 */
public class Constant {


    public static final int SUCCESS = 200;
    public static final int FAILED = 412;

    public static final String SIGNATURE = "signature";
    /**
     * These status words are upper-case with underscores; String.equals is case-sensitive, so "ok"
     * or "Ok" does not equal OK, and only equalsIgnoreCase would match such a variant.
     */
    public static final String OK = "OK";
    public static final String ZERO_RESULTS = "ZERO_RESULTS";
    public static final String OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    public static final String REQUEST_DENIED = "REQUEST_DENIED";
    public static final String INVALID_REQUEST = "INVALID_REQUEST";
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";

    public static final String STRIPETOKEN = "StripeToken";


    public static final String GALLERY_DATA = "Gallerydata";

    public static final int PRIVACY = 3;
    public static final String FLIGHT_TYPE = "flight_type";
    public static final String MAX_STOPOVERS = "max_stopovers";
    public static final String quality = "quality";
    public static final String MARKER = "marker";


    public static final int DATA_UPDATE = 420;


    public static final String VERSION = "version_code";


    public static final int LANGUAGE_FOUND = 419;
    public static final String apiversion = "2018-09-06";
    /**
     * MID and the other Strings declared without final are not compile-time constants: each use
     * reads the field at runtime, and an assignment from any class changes the value every later
     * reader sees, unlike the final fields around them.
     */
    public static String MID = "MID";
    public static String WEBSITE = "WEBSITE";
    public static String CALLBACK_URL = "CALLBACK_URL";
    public static String MOBILE_NO = "MOBILE_NO";
    public static String O_ID = "image01";
    public static final String APP_NOTIFICATION = "app_notification";
    public static final String SYNC_ONCE = "sync_once";
    /**
     * FOUR belongs to the non-final set ONE to FIVE scattered through the class, whose names give
     * an order while their values are words: ONE "Suggestion", TWO "Compliment", THREE "bug", FOUR
     * "Question", FIVE "General"; THREE is the only lower-case value, so a case-sensitive match on
     * "Bug" misses it.
     */
    public static String FOUR = "Question";
    public static final String BIOGRAPHY = "Biography";

    public static final String COUNTRYDATA = "CountryData";
    /**
     * DATA_with_caps ("Data") and DATA ("data") differ only in the case of the first letter, so
     * with case-sensitive lookup they name two different entries and cannot stand in for each
     * other.
     */
    public static final String DATA_with_caps = "Data";
    public static final String FACILITYDATA = "facilitydata";
    public static final String SECRETKEY = "Secret-Key";
    public static final String TOKEN = "Token";
    public static final String EMAIL = "Email";
    public static final String OTP = "otp";
    public static final String PAYMENTID = "PaymentId";
    public static final String RESPONSE_CODE = "ResponseCode";
    public static final String DATE_FROM = "date_from";
    public static final String DATE_TO = "date_to";
    public static final String NEW_PASSWORD = "NewPassword";
    public static final String OLD_PASSWORD = "CurrentPassword";
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "Description";
    public static final String LIMIT = "Limit";
    public static final String PAGE_ID = "page_id";
    public static final String STATUS = "status";
    public static final String REQUEST_ID = "request_id";
    public static final String COUNTRYALPHACODE = "CountryAlphaCode";
    public static final String COUNTRY = "Country";
    public static final String CITYDETAIL = "CityDetail";
    public static final String MESSAGE = "Message";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String FACILITYARR = "FacilityArr";
    public static final String RESULTS = "results";
    public static final String SORT_CODE = "SortCode";
    public static final String COUNTRYID = "CountryId";
    public static final String IMAGE = "IMAGE";
    public static final String BUDDYID = "BuddyId";
    public static final String DEVICE_ID = "DeviceId";
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String DEVICE_TOKEN = "DeviceToken";

    /**
     * NAME ("Name") and NAME_SMALL ("name") are distinct strings; equals and Java map keys match
     * case exactly, so the one chosen must have the exact case the other side uses.
     */
    public static final String NAME = "Name";
    public static final String NAME_SMALL = "name";
    public static final String LAST_NAME = "LastName";
    /**
     * EMAIL1 is "EMAIL", all capitals, while EMAIL is "Email", so the two never compare equal.
     */
    public static final String EMAIL1 = "EMAIL";
    public static final String MOBILE_NUMBER = "MobileNumber";
    public static final String USER_TYPE = "UserType";

    public static final String PASSWORD = "Password";

    public static final String STRIPECUSTOMERID = "StripeCustomerId";
    public static final String FIRST_NAME = "FirstName";
    public static final String SOCIAL_ID = "SocialId";
    public static final String AVAILABILITY = "Availability";
    /**
     * ID here and Id further down hold the same literal "Id"; compile-time String constants are
     * interned, so ID == Id and ID.equals(Id) are both true and either name can be used.
     */
    public static final String ID = "Id";

    public static final String AMOUNT = "Amount";
    public static final String REMINDTIME = "RemindTime";
    public static final String REMINDDATE = "RemindDate";
    public static final String NOTE_ID = "note_id";
    public static final String NOTE = "Note";
    public static String TITLE_CAP = "Title";
    public static final String AVAILABLETO = "AvailableTo";
    public static final String AVAILABLEFROM = "AvailableFrom";
    public static final String AVAILABILITYSTATUS = "AvailabilityStatus";
    public static final String PAYMENT_TYPE = "payment_type";

    public static final String ENGLISH = "en-gb";


    /**
     * The lower snake_case user_ names form their own set, distinct from the capitalised names
     * above: USER_EMAIL is "user_email", which never equals EMAIL ("Email"), so a value stored
     * under one cannot be read back under the other.
     */
    public static final String USER_EMAIL = "user_email";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_ID = "user_id";
    public static final String USER_PASSWORD = "user_password";


    public static final String USER_WALLET = "user_wallet";
    public static final String USER_REFER_CODE = "user_refer_code";
    public static final String USER_REFERAL_CODE = "user_referal_code";
    public static final String PROFESSION = "profession";
    public static final String USER_MOBILE = "user_mobile";
    public static final String USER_DEVICE_ID = "user_device_id";
    public static final String USER_DEVICE_TOKEN = "user_device_token";
    public static final String USER_DEVICE_TYPE = "user_device_type";

    public static final String ANDROID = "android";

    /**
     * The value of SELECTED_CABINS is "fare_classes", unrelated in spelling to its name, so trace
     * it by value; the four codes that follow are each a single upper-case letter.
     */
    public static final String SELECTED_CABINS = "fare_classes";
    public static final String SELECTED_CABINS_ECONOMY = "Y";
    public static final String SELECTED_CABINS_ECONOMY_PREMIUM = "W";
    public static final String SELECTED_FIRST_CLASS = "F";
    public static final String SELECTED_BUSINESS = "J";
    /**
     * Each CHILDRENn lists one "1" per child, separated by commas: CHILDREN3 is "children=1,1,1",
     * three entries, and CHILDREN1 is "children=1" with no comma. Only one to four children have a
     * constant.
     */
    public static final String CHILDREN4 = "children=1,1,1,1";
    public static final String CHILDREN3 = "children=1,1,1";
    public static final String CHILDREN2 = "children=1,1";
    public static final String CHILDREN1 = "children=1";
    /**
     * CHILDRENCOUNTn writes n itself, so CHILDRENCOUNT2 is "childrenCount=2"; pairing it with
     * CHILDREN2 ("children=1,1") keeps the count equal to the number of list entries, while mixing
     * indexes, such as CHILDRENCOUNT3 with CHILDREN2, makes the two disagree.
     */
    public static final String CHILDRENCOUNT4 = "childrenCount=4";
    public static final String CHILDRENCOUNT3 = "childrenCount=3";
    public static final String CHILDRENCOUNT2 = "childrenCount=2";
    public static final String CHILDRENCOUNT1 = "childrenCount=1";
    /**
     * Request codes passed to startActivityForResult from a FragmentActivity or Fragment must fit
     * in the lower 16 bits, 0 to 65535; every request code in this class is at most 2977, so a new
     * one should stay in that range.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    public static final int REQUEST_CODE_ADD_CARD = 700;
    public static final int REQUEST_CODE_SELECT_SOURCE = 55;
    public static final String STRIPE_AUTOMATIC = "automatic";
    public static final String STRIPE_MANUAL = "manual";
    public static final String OFFSET = "offset";
    public static final String CURRENCY = "currency";
    public static final String CURR = "curr";
    public static final String RETURN_FROM = "return_from";
    public static final String RETURN_TO = "return_to";
    public static final String SORT = "sort";
    public static final String STARS = "stars";
    public static final String POPULARITY = "popularity";
    public static final String NEXT_PAGE_TOKEN = "next_page_token";
    public static final String IATA = "iata";
    public static final String FLY_FROM = "fly_from";
    public static final String FLY_TO = "fly_to";
    public static final String SORTBY = "sortBy";
    public static final String SORTASC = "sortAsc";
    public static final String CITY_ID = "cityId";

    public static final String DEALS = "deals";
    public static final String DEAL_ID = "deal_id";
    public static final String INFANTS = "infants";
    public static final String ADULTS = "adults";
    public static final String CHILDREN = "children";
    public static final String PRICE = "price";
    public static final String RAWKEY = "rawKey";

    public static final String API_KEY_VALUE = "YOUR_API_KEY";


    public static final int REQUEST_CODE_NOTES =2977 ;


    public static final String PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
    /**
     * ABOUTUS 1, TERMS 2 and PRIVACY 3 are distinct, so one int can select among the three;
     * FACEBOOK_LOGIN also equals 3, which matters only if the same int is checked against both.
     */
    public static final int ABOUTUS = 1;
    public static final int TERMS = 2;
    public static String FIVE = "General";


    public static final int FILTER = 1000;
    public static final String NA = "NA";
    public static final int SESSION = 401;
    public static final String SEARCH_KEY = "SearchKey";

    public static final String DATA = "data";
    public static final String LANGUAGEDATA = "LanguageData";
    public static final String LANGUAGEARR = "LanguageArr";
    public static final String FACILITY = "Facility";
    public static final String FACILITYID = "FacilityId";
    public static final String LANGUAGE = "Language";
    public static final String LANGUAGEID = "LanguageId";
    public static final String REQUESTFACILITY = "RequestFacility";
    public static final String REQUESTSTATUS = "RequestStatus";
    public static final String CITYID = "CityId";
    /**
     * REQUEST_FOR_COUNTRY and REQUEST_FOR_SOURCE_IATA both equal 1411, as do
     * REQUEST_FOR_DESTINATION_IATA and REQUEST_FOR_CITY at 1140, so a result handler sees the same
     * code for either member of a pair, and a switch naming both as case labels fails to compile
     * with a duplicate-label error.
     */
    public static final int REQUEST_FOR_COUNTRY = 1411;
    public static final int REQUEST_FOR_SOURCE_IATA = 1411;
    public static final int REQUEST_FOR_TYPE = 1490;
    public static final int REQUEST_FOR_DESTINATION_IATA = 1140;
    public static final int REQUEST_FOR_CITY = 1140;
    public static final int REQUEST_FOR_CURRENCY = 1190;
    public static final int ABLOCK = 403;
    public static final String GUESTSCORE = "guestScore";
    /**
     * POUND holds the non-ASCII character £, so the source must be compiled with an encoding that
     * reads it correctly, such as UTF-8; a mismatched encoding turns it into other characters.
     */
    public static final String POUND = "£";


    /**
     * Each of the three places, work, home and other, has its own _lat, _lng and _location name,
     * nine in all; a new place needs all three to keep the same pattern.
     */
    public static final String USER_WORK_LAT = "user_work_lat";
    public static final String USER_WORK_LNG = "user_work_lng";
    public static final String USER_WORK_LOCATION = "user_work_location";
    public static final String USER_HOME_LAT = "user_home_lat";
    public static final String USER_HOME_LNG = "user_home_lng";
    public static final String USER_HOME_LOCATION = "user_home_location";
    public static final String USER_OTHER_LAT = "user_other_lat";
    public static final String USER_OTHER_LNG = "user_other_lng";
    public static final String USER_OTHER_LOCATION = "user_other_location";
    public static final String NOTIFICATION_TYPE = "notificationtype";


    public static final String ACCOUNT_INFO = "accountInfo";
    public static final String ACCOUNT_NUMBER_VIEW = "AccountNumberView";
    public static final String HISTORYLIST = "HistoryList";
    public static final String BOOKINGHISTORY = "bookinghistory";
    public static final String UTCTIME = "UTCtime";
    public static final String LINK = "Link";
    public static final String VALID_TILL = "ValidTill";
    public static final String REQUESTID = "RequestId";
    public static final String LANGUAGE1 = "language";
    public static final String BOOKING_AMOUNT = "bookingAmount";
    public static final String REVIEWCOUNT = "ReviewCount";
    public static final String BASE_PRICE = "baseprice";
    public static final String AVGRATING = "AvgRating";
    public static final String CITYDATA = "CityData";
    public static final String CHECKIN = "checkIn";
    public static final String CHECKOUT = "checkOut";

    public static final int RESULT_ADD_VEHICLE = 1111;

    public static final String MYBOOKING = "MyBooking";
    public static final String ACCOUNT_NUMBER = "AccountNumber";
    public static final String BUDDY_PROFILE = "BUDDY_PROFILE";
    public static final String TRAVEL_PAYOUTS_TOKEN = "YOUR_TRAVEL_PAYOUTS_TOKEN";
    public static final String USER_LICENSE_NUM = "user_license_num";
    public static final String VEHICLE_REGISTRATION_NUM = "vehicle_registration_num";
    public static final String VEHICLE_ID = "vehicle_id";
    public static final String LICENSE_IMAGE = "license_image";
    public static final String DOB = "DOB";
    public static final String GENDER = "Gender";

    public static final String VEHICLE_MODEL = "vehicle_model";
    public static final String VEHICLE_TYPE = "vehicle_type";
    public static final String VEHICLE_IMAGE = "vehicle_image";
    public static final String VEHICLE_REGISTRATION_IMAGE = "vehicle_registration_image";

    public static final String ADDRESSPROOFDOCUMENT = "AddressProofDocument";
    public static final String IDPROOFDOCUMENT = "IDProofDocument";
    /**
     * TWOWHEELER and FOURWHEELER are the strings "1" and "2", not ints, so they must be compared
     * with equals, and Integer.parseInt converts them when a number is needed.
     */
    public static final String TWOWHEELER = "1";
    public static final String FOURWHEELER = "2";
    public static final String AVAILABLEBUDDY = "AvailableBuddy";
    /**
     * ADDON and LANGUAGE_FOUND both equal 419, so the value 419 by itself does not show which of
     * the two names was meant.
     */
    public static final int ADDON = 419;
    public static final String TRAVELLER_DASHBOARD = "TRAVELLER_DASHBOARD";
    public static final String CUSTOMER_HOME = "CUSTOMER_HOME";
    public static final String CUSTOMER_LIST = "CUSTOMER_LIST";
    /**
     * CHANNEL_ID and TITLE below are non-final, unlike IS_APPLOZIC and JSON_DATA beside them, so
     * their current value is read on each use.
     */
    public static String CHANNEL_ID = "CHANNEL_ID";
    public static final String IS_APPLOZIC = "applozic";
    public static String TITLE = "title";
    public static String TXN_AMOUNT = "TXN_AMOUNT";
    public static final String JSON_DATA = "JSON_DATA";

    public static final String USER_IMAGE = "UserImage";
    public static final int FACEBOOK_LOGIN = 3;

    public static String CUST_ID = "CUST_ID";

    public static String PayTmUrl = "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp";
    public static String Merchant_ID = "YOUR_MERCHANT_ID";
    public static String CHECKSUMHASH = "CHECKSUMHASH";
    public static String ORDER_ID = "ORDER_ID";

    /**
     * AMOUNT_SMALL ("amount") differs from AMOUNT ("Amount") only in case, and the same holds for
     * LIMIT_SMALL and LIMIT, so each pair names two different keys.
     */
    public static final String AMOUNT_SMALL = "amount";
    public static final String APIVERSION = "ApiVersion";
    public static final String UNIQUEID = "UniqueId";
    public static final String SORT_CODE_VIEW = "SortCodeView";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_NUM = "contact_num";
    public static final String IS_ROUND_TRIP = "is_round_trip";
    public static final String CITY = "City";
    public static final String GALLERY = "Gallery";
    public static final String HEADING = "HEADING";
    public static final String ABOUT = "about";
    public static final String MyNote = "MyNote";
    public static final String NOTIFICATION = "Notification";
    public static final String REQUESTLIST = "RequestList";
    public static final String RATING = "Rating";
    public static final String SEARCH_ID_FLIGHT = "search_id";
    public static final String POSITION = "position";
    public static final String TRAVELFROM = "TravelFrom";
    public static final String TRAVELTO = "TravelTo";
    public static final String LANG = "lang";
    public static final String RESULT = "result";
    public static String TWO = "Compliment";

    public static String ONE = "Suggestion";

    public static final String TRAVEL_PAYOUTS_MARKER = "YOUR_TRAVEL_PAYOUTS_MARKER";

    public static String THREE = "bug";
    public static final String SECONDARY_CHANNEL = "facilityRequest";
    public static final String APIKEY = "apikey";
    public static final String SEARCH_ID = "searchId";
    public static final String date = "date";
    public static final String MYBUDDYLIST = "MyBuddyList";
    public static final String FACILTY = "facilty";
    public static final String VEHICLE_DETAIL = "vehicle_detail";
    public static final String FACILITYSTRING = "facilityString";
    public static final String LANGUAGESTRING = "languagesString";
    /**
     * BUSINESS is "C" while SELECTED_BUSINESS is "J", and ECONOMY is "Y" like
     * SELECTED_CABINS_ECONOMY, so the two cabin-code sets agree only on economy and are not
     * interchangeable.
     */
    public static final String BUSINESS = "C";
    public static final String ECONOMY = "Y";
    public static final String RESERVATION_TYPE = "reservationtype";
    public static final String RESERVATION = "Reservation";
    public static final String RESERVATION_LIST = "ReservationList";
    public static final String RESERVATIONDATE = "ReservationDate";
    public static final String NOOFDAYS = "NoofDays";
    public static final String RESERVATION_ID = "ReservationId";
    public static final String CITY_NAME = "city_name";
    public static final String duration = "duration";
    public static final String RATINGREVIEWLIST = "RatingReviewList";
    public static final String is_channel_prepared = "isChannelPrepared";
    public static final String UUID = "uuid";
    public static final String COMPANY_NAME = "company_name";
    public static final String CORPORATE_EMAIL = "corporate_email";
    public static String INDUSTRY_TYPE_ID = "INDUSTRY_TYPE_ID";
    public static final String CANCEL_REASON = "CancelReason";
    public static final String HASHMAP = "hashmap";
    public static final String NOTIFICATION_ID = "NotificationId";
    public static final String RATINGREVIEW = "RatingReview";
    /**
     * FLIGHT_TYPE_ONEWAY and FLIGHT_TYPE_ROUND are lower-case, and "oneway" has no hyphen or
     * space, so "one-way" does not match it.
     */
    public static final String FLIGHT_TYPE_ONEWAY = "oneway";
    public static final String FLIGHT_TYPE_ROUND = "round";
    public static final String HEADER = "header";
    /**
     * Description and DESCRIPTION hold the same literal, so they are equal and interchangeable, as
     * are Id and ID.
     */
    public static final String Description = "Description";
    public static final String FRIEND_DATA = "friend_data";
    public static String FRIEND_NUMBER = "friend_number";


    public static final String PRIMARY_CHANNEL = "bookingRequest";
    public static String FRIEND_NAME = "friend_name";

    public static final String ADULTSCOUNT = "adultsCount";
    public static final String CHILDRENCOUNT = "childrenCount";
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_IMAGE = "contact_image";
    public static final String COUNTRYDETAIL = "CountryDetail";
    public static final String CREATEON = "CreateOn";
    public static final String CUSTOMER = "customer";
    public static final String DASHBOARD = "DASHBOARD";
    public static final String EXPERIENCE = "Experience";
    public static final String FAVOURITEBUDDY = "FavouriteBuddy";
    public static final String FROMDATE = "FromDate";
    public static final String HOME = "HOME";
    public static final String Id = "Id";
    public static final String LIMIT_SMALL = "limit";
    public static final String MyNoteList = "MyNoteList";
    public static final String NOTIFICATIONLIST = "NotificationList";
    public static final String NOTI_COUNT = "NOTI_COUNT";
    public static final String OTP_VERIFICATION = "otp_verification";
    /**
     * RATING_RESPONSE and REVIEW_RESPONSE are the strings "1" and "2", so, like the vehicle types,
     * they need equals, and RATING_RESPONSE also equals TWOWHEELER's value.
     */
    public static final String RATING_RESPONSE = "1";
    public static final int REFUND = 4;
    public static final String RESERVATIONTYPE = "ReservationType";
    public static final String REVIEW_RESPONSE = "2";
    public static final String SERVICEABLECITY = "ServiceableCity";
    public static final int TIME = 15000;
    public static final String TODATE = "ToDate";
    public static final String URL = "URL";
}
