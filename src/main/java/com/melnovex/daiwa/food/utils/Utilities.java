/*
 * The app's shared constants: server endpoint URLs, JSON field names for reading responses,
 * preference and key names, and a few mutable static flags. Every member is static, so values are
 * read straight off the class. The endpoints form two families built from one base address: older
 * .php scripts under mobile/ and newer routes under api/. Fields not marked final can be
 * reassigned at run time by any class, and the new value is then seen everywhere in the process.
 */
package com.melnovex.daiwa.food.utils;

import android.graphics.drawable.AnimationDrawable;

public class Utilities {

    /**
     * The base is read from the server.url system property once, when the class loads, so setting
     * the property later has no effect. It must end in a slash because path segments are appended
     * directly: URL_CHECK_VERSION becomes base + mobile/check-version-2.php.
     */
    public static final String URL_SERVER = System.getProperty("server.url", "https://orders.example/") + "mobile/";

    /**
     * Uses the same property and default as URL_SERVER, so both endpoint families always share one
     * host.
     */
    public static final String URL_SERVER_NEW = System.getProperty("server.url", "https://orders.example/") + "api/";

    /**
     * Legacy endpoints, each a .php script under URL_SERVER.
     */
    public static final String URL_CHECK_VERSION = URL_SERVER + "check-version-2.php";

    public static final String URL_CHECK_PROFILE = URL_SERVER + "profile.php";

    public static final String URL_CHECK_PRE_REGISTRATION = URL_SERVER + "check-registration.php";

    public static final String URL_CHECK_TAC = URL_SERVER + "check-tac.php";

    public static final String URL_REQ_TAC = URL_SERVER+"req-tac.php";

    /**
     * Same address as URL_CHECK_PROFILE.
     */
    public static final String URL_CHECK_PROFILE2 = URL_SERVER+"profile.php";

    public static final String URL_STATE_LIST = URL_SERVER+"state-list.php";

    public static final String URL_GET_STORE = URL_SERVER+"content-store.php";

    public static final String URL_ADD_STORE = URL_SERVER+"store-add.php";

    public static final String URL_REG_CONTACT_ADD =URL_SERVER+"contact-add.php";

    public static final String URL_CONTACT_ADD =URL_SERVER+"contact-add2.php";

    public static final String URL_GET_CONTENT = URL_SERVER+"content.php";

    public static final String URL_GET_BACKGROUND = URL_SERVER+"content-slider.php";

    public static final String URL_PRODUCT_CATEGORY = URL_SERVER+"product-category.php";

    public static final String URL_GET_PRODUCT_LIST = URL_SERVER+"product-list.php";

    public static final String URL_PRODUCT_ORDER = URL_SERVER+"product-order-3.php";

    /**
     * Newer endpoints under URL_SERVER_NEW are plain routes without a file extension.
     */
    public static final String URL_GET_PRODUCT_LIST_NEW = URL_SERVER_NEW+"orderform";

    public static final String URL_GET_ALL_PRODUCT_LIST = URL_SERVER_NEW+"allproduct";

    public static final String URL_CHECK_ORDER_NUMBER = URL_SERVER+"check-order-no.php";

    public static final String URL_ORDER_FORM_CHECK = URL_SERVER_NEW+"orderform-check";

    public static final String URL_ADD_PRODUCT = URL_SERVER_NEW+"orderform-add";

    public static final String URL_REMOVE_PRODUCT = URL_SERVER_NEW+"orderform-remove";

    public static final String URL_PRODUCT_ORDER_NEW = URL_SERVER_NEW+"submitorder_split";

    public static final String URL_PROMOTION = URL_SERVER_NEW+"promotion";

    public static final String URL_GET_INVOICE = URL_SERVER_NEW+"invoicehistory";

    public static final String URL_GET_HISTORY = URL_SERVER+"product-order-history-2.php";

    public static final String URL_GET_ORDER_HISTORY = URL_SERVER_NEW+"orderhistory";

    public static final String URL_PAYMENT_REGISTER = URL_SERVER_NEW+"paymentregister";

    public static final String URL_GET_CLIENT_TOKEN = URL_SERVER_NEW+"clientToken";

    public static final String URL_UPDATE_CART = URL_SERVER_NEW+"updatecart";

    public static final String URL_STORE_SET_DEFAULT = URL_SERVER+"store-set-default.php";

    /**
     * TAG_SUCCESS and TAG_MESSAGE are final. Many TAG_ fields from here on are not, so their
     * values can be replaced at run time.
     */
    public static final String TAG_SUCCESS = "success";

    public static final String TAG_MESSAGE = "message";

    public static String TAG_ID = "cid";

    public static String TAG_EMAIL = "aemail";

    public static String TAG_STORE_ID = "bstoreid";

    public static String TAG_PHONENO = "aphoneno";

    public static String TAG_MOBILENO = "amobno" ;

    public static String TAG_STATE_ID = "cstateid";

    /**
     * Same value as TAG_STATUS further down.
     */
    public static String TAG_STATUS_CAPS = "STATUS";

    // ALL JSON node names
    public static String TAG_CATEGORY_NAME = "name";

    /**
     * TAG_CATEGORY_ID and TAG_CONTACTID share the value id, and TAG_CATEGORY_NAME shares name with
     * TAG_PRODUCT_NAME, so one key string reads fields of several record kinds.
     */
    public static String TAG_CATEGORY_ID = "id";

    public static String TAG_CATEGORY_SHORT_NAME = "shortname";

    public static String TAG_COMPANY_NAME = "ccompanyname";

    public static String TAG_ADD_1 = "cadd1";

    public static String TAG_ADD_2 = "cadd2";

    public static String TAG_CITY = "ccity";

    public static String TAG_POSTCODE = "cpostcode";

    public static String TAG_STATE_NAME = "dstatename";

    public static String TAG_STATE_SHORT_NAME = "dstateshortname";

    public static String TAG_STORE_NO = "cstoreno";

    public static String TAG_DATA = "data";

    public static String TAG_CONTACT_NAME = "acontactname";

    public static String TAG_CONTACTID = "id";

    public static String TAG_AUTOSYNC = "autosync";

    public static String TAG_DEVICEID = "adeviceid";

    public static String TAG_UNIT = "unit";

    public static String TAG_STANDARD = "STANDARD";

    public static String TAG_WEIGHT = "WEIGHT";

    public static final String TAG_ALL_PRODUCT = "allproduct";

    public static String TAG_ALERT = "ALERT";

    public static String TAG_PROFILE = "profile";

    public static final String TAG_INVOICE_HISTORY = "invoicehistory";

    public static final String TAG_PAYMENT_REGISTER = "paymentregister";

    public static final String TAG_ORDER_FORM = "orderform";

    public static String TAG_PRODUCT_RETURNED = "productlist";

    public static String TAG_STOCK_CODE = "stockcode";

    public static String TAG_PRODUCT_ID = "productid";

    public static String TAG_PRODUCT_CATEGORY_ID = "categoryid";

    public static String TAG_PRODUCT_NAME = "name" ;

    public static String TAG_QUANTITY = "quantity";

    public static String TAG_AID = "aid";

    public static String TAG_STORE_STATUS = "bstorestatus";

    /**
     * These uppercase names must match the response keys exactly. JSON keys are case-sensitive, so
     * AMOUNT and amount are different keys.
     */
    public static String TAG_AMOUNT = "AMOUNT";

    public static String TAG_DESCRIPTION = "DESCRIPTION";

    public static String TAG_DUEDATE = "DUEDATE";

    public static String TAG_TRANSDATE = "TRANSDATE";

    public static String TAG_INVNO = "INVNO";

    public static String TAG_OVERDUEFLAG = "OVERDUEFLAG";

    public static String TAG_CUSTORDERNO = "CUSTORDERNO";

    public static String TAG_ALLOCATED = "ALLOCATED";

    public static String TAG_STATUS = "STATUS";

    public static String TAG_ALLOCATEDBAL = "ALLOCATEDBAL";

    public static String TAG_PRICEPERKG = "PRICEPERKG";

    public static String TAG_STOCKSTATUS = "STOCKSTATUS";

    public static String TAG_STOCKETA = "STOCKETA";

    public static String TAG_STOCKCODE = "STOCKCODE";

    public static String TAG_PURCHTAXRATE = "PURCHTAXRATE";

    public static String TAG_X_LONGDESCRIPTION = "X_LONGDESCRIPTION";

    public static String TAG_PRICEQTY = "PRICEQTY";

    public static String TAG_STOCKGROUP = "STOCKGROUP";

    public static String TAG_SELLPRICE = "SELLPRICE";

    public static String TAG_PACK = "PACK";

    public static String TAG_TOTALSTOCK = "TOTALSTOCK";

    /**
     * Process-wide flags that start false at each process start. Any class can set them and
     * another can read them later.
     */
    public static Boolean REFRESH_INVOICE_LIST = false;

    public static Boolean REFRESH_ORDER_FORM = false;

    /**
     * A single AnimationDrawable created at class load and shared by every user of this field.
     */
    public static AnimationDrawable animation = new AnimationDrawable();

    public static  boolean runBackground = false;


    public static String TAG_DELIVERY_FEE = "DELIVERY_FEE";

    public static String TAG_GRAND_TOTAL = "GRAND_TOTAL";

    public static String TAG_DELIVERY_OBJECT = "DELIVERY_OBJECT";



    /**
     * From here on, several values simply repeat their own field names, unlike the server field
     * names above.
     */
    public static String TAG_ORDER_HISTORY_PRODUCT_LIST = "TAG_ORDER_HISTORY_PRODUCT_LIST";

    public static String TAG_IS_EDITED_ORDER = "TAG_IS_EDITED_ORDER";

    public static String TAG_ORDER_ID_FOR_EDITED_ORDER = "TAG_ORDER_ID_FOR_EDITED_ORDER";

    public static String TAG_ORDER_HISTORY_STOCK_CODES = "TAG_ORDER_HISTORY_STOCK_CODES";

    /**
     * The preference file name and key that Function.updateMapInCache and clearBackgroundFlyerData
     * use to hold the quantity map as JSON.
     */
    public static final String MY_CACHE = "MY_CACHE";

    public static final String BACKGROUND_QTY_DATA = "BACKGROUND_QTY_DATA";
    
    public static final String EVENT_APP_LINK_URL = "EVENT_APP_LINK_URL";

    public static String TAG_CLIENT_TOKEN = "CLIENT_TOKEN";

    public static final String IS_FLYER_FROM_BACKGROUND = "IS_FLYER_FROM_BACKGROUND";

    public static final String STOCK_CODE_FROM_FLYER = "STOCK_CODE_FROM_FLYER";

    public static  String TAG_ORDER_NO = "TAG_ORDER_NO";

    /**
     * Every member is static, so an instance carries no state.
     */
    public Utilities() {

    }
}
