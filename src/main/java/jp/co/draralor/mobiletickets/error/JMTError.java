/*
 * Describes an SDK error as a domain string and numeric code, and derives from the code a
 * localized description and a flag saying whether the customer should contact customer services.
 * Two static tables keyed by code supply the message resource and that flag; codes absent from
 * them fall back to the generic unknown message and to false. Localized text needs a Context
 * registered through setupContext, held weakly and shared by all instances; without it each text
 * method returns fixed English text. Factory methods cover the uninitialized SDK and errors from
 * the Justride SDK, whose own code and description are kept alongside.
 */
package jp.co.draralor.mobiletickets.error;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import jp.co.draralor.mobiletickets.R;

public class JMTError {

    // region Error Domains
    public static final String DOMAIN_UNKNOWN = "unknown";
    public static final String DOMAIN_JUSTRIDE = "justride";
    public static final String DOMAIN_JTICKET = "jticket";
    public static final String DOMAIN_JID = "jid";
    public static final String DOMAIN_JMTSDK = "jmtsdk";
    // endregion

    // region JMT SDK Error Codes

    /** SDK is not initialized */
    public static final int JUSTRIDE_NOT_INITIALIZED = 10001;

    /** Customer is already logged in - no further login required */
    public static final int ALREADY_LOGGED_IN = 10021;

    /** Customer is logged into another device. Login again if switching the device */
    public static final int LOGGED_INTO_ANOTHER_DEVICE = 10022;

    /** Login failed */
    public static final int LOGIN_FAILED = 10023;

    /**
     * Has no doc of its own but is mapped in both tables below, with its own message resource and
     * no customer services prompt.
     */
    public static final int CAN_DEVICE_SWITCH = 10026;

    /** No ticket found */
    public static final int TICKET_NOT_FOUND = 10041;

    /** Ticket is already used or expired */
    public static final int TICKET_USED_OR_EXPIRED = 10042;

    /** Product not found for the test flow */
    public static final int TEST_PRODUCT_NOT_FOUND = 10081;

    /** No tickets found for the test flow */
    public static final int TEST_NO_TICKETS_FOUND = 10082;
    // endregion

    // region JID Error Codes

    /** jid parameter error */
    public static final int JID_INVALID_PARAMETER = 10101;

    /** jid authentication error */
    public static final int JID_AUTHENTICATION_FAILED = 10102;

    /** jid no email address */
    public static final int JID_NO_EMAIL_ADDRESS = 10103;

    /** jid server error (abnormal) */
    public static final int JID_SERVER_ERROR = 10104;

    /** jid server system error */
    public static final int JID_SERVER_SYSTEM_ERROR = 10105;

    /** Unknown jid error */
    public static final int JID_UNKNOWN_ERROR = 10199;
    // endregion

    // region J-Ticket Error Codes

    /** jticket parameter error */
    public static final int JTICKET_INVALID_PARAMETER = 10201;

    /** jticket api error */
    public static final int JTICKET_EXTERNAL_API_ERROR = 10202;

    /** jticket api timeout */
    public static final int JTICKET_EXTERNAL_API_TIMEOUT = 10203;

    /** jticket authentication error */
    public static final int JTICKET_AUTHENTICATION_FAILED = 10204;

    /** jticket server error */
    public static final int JTICKET_SERVER_ERROR = 10205;

    /** jticket server setting error */
    public static final int JTICKET_SERVER_SETTING_ERROR = 10206;

    /** jticket server resource depletion */
    public static final int JTICKET_SERVER_INSUFFICIENT_RESOURCES = 10207;

    /** jticket database error */
    public static final int JTICKET_DATABASE_ERROR = 10208;

    /** jticket ticket issue error (final step) */
    public static final int JTICKET_TICKET_ISSUE_ERROR = 10209;

    /** Unknown jticket error */
    public static final int JTICKET_UNKNOWN_ERROR = 10299;
    // endregion

    // region Justride Error Code

    /** Justride error */
    public static final int JUSTRIDE_ERROR = 20001;

    /** Justride no response error */
    public static final int JUSTRIDE_NO_RESPONSE = 20002;
    // endregion

    /** Unknown error */
    public static final int UNKNOWN = 99999;

    /**
     * Holds one entry for each code constant above; a new code needs a line here and in the next
     * table, or it falls back to the unknown message and to false.
     */
    private static final LinkedHashMap<Integer, Integer> errorMessageMappings = new LinkedHashMap<Integer, Integer>() {{
        put(JUSTRIDE_NOT_INITIALIZED, R.string.jp_co_draralor_mobiletickets_error_message_initialize_failed);
        put(ALREADY_LOGGED_IN, R.string.jp_co_draralor_mobiletickets_error_message_already_logged_in);
        put(LOGGED_INTO_ANOTHER_DEVICE, R.string.jp_co_draralor_mobiletickets_error_message_logged_into_another_device);
        put(LOGIN_FAILED, R.string.jp_co_draralor_mobiletickets_error_message_login_failed);
        put(CAN_DEVICE_SWITCH, R.string.jp_co_draralor_mobiletickets_error_message_can_device_switch);
        put(TICKET_NOT_FOUND, R.string.jp_co_draralor_mobiletickets_error_message_not_found_ticket);
        put(TICKET_USED_OR_EXPIRED, R.string.jp_co_draralor_mobiletickets_error_message_ticket_used_or_expired);
        put(TEST_PRODUCT_NOT_FOUND, R.string.jp_co_draralor_mobiletickets_error_message_test_product_not_found);
        put(TEST_NO_TICKETS_FOUND, R.string.jp_co_draralor_mobiletickets_error_message_test_ticket_not_found);
        put(JID_INVALID_PARAMETER, R.string.jp_co_draralor_mobiletickets_error_message_jid_parameter);
        put(JID_AUTHENTICATION_FAILED, R.string.jp_co_draralor_mobiletickets_error_message_jid_authentication);
        put(JID_NO_EMAIL_ADDRESS, R.string.jp_co_draralor_mobiletickets_error_message_jid_no_mail_address);
        put(JID_SERVER_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jid_abnormal);
        put(JID_SERVER_SYSTEM_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jid_system);
        put(JID_UNKNOWN_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jid_unknown);
        put(JTICKET_INVALID_PARAMETER, R.string.jp_co_draralor_mobiletickets_error_message_jticket_parameter);
        put(JTICKET_EXTERNAL_API_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jticket_api);
        put(JTICKET_EXTERNAL_API_TIMEOUT, R.string.jp_co_draralor_mobiletickets_error_message_jticket_timeout);
        put(JTICKET_AUTHENTICATION_FAILED, R.string.jp_co_draralor_mobiletickets_error_message_jticket_authentication);
        put(JTICKET_SERVER_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jticket_server_unknown);
        put(JTICKET_SERVER_SETTING_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jticket_server_setting);
        put(JTICKET_SERVER_INSUFFICIENT_RESOURCES, R.string.jp_co_draralor_mobiletickets_error_message_jticket_server_resource);
        put(JTICKET_DATABASE_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jticket_database);
        put(JTICKET_TICKET_ISSUE_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jticket_ticketing_last_step);
        put(JTICKET_UNKNOWN_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_jticket_unknown);
        put(JUSTRIDE_ERROR, R.string.jp_co_draralor_mobiletickets_error_message_justride);
        put(JUSTRIDE_NO_RESPONSE, R.string.jp_co_draralor_mobiletickets_error_message_justride_no_response);
        put(UNKNOWN, R.string.jp_co_draralor_mobiletickets_error_message_unknown);
    }};

    /**
     * true makes getCustomerMessage append the customer services text and the error code; the
     * false entries are the already-logged-in, other-device, device-switch, ticket and test codes,
     * while LOGIN_FAILED is true.
     */
    private static final LinkedHashMap<Integer, Boolean> errorRequirementMappings = new LinkedHashMap<Integer, Boolean>() {{
        put(JUSTRIDE_NOT_INITIALIZED, true);
        put(ALREADY_LOGGED_IN, false);
        put(LOGGED_INTO_ANOTHER_DEVICE, false);
        put(LOGIN_FAILED, true);
        put(CAN_DEVICE_SWITCH, false);
        put(TICKET_NOT_FOUND, false);
        put(TICKET_USED_OR_EXPIRED, false);
        put(TEST_PRODUCT_NOT_FOUND, false);
        put(TEST_NO_TICKETS_FOUND, false);
        put(JID_INVALID_PARAMETER, true);
        put(JID_AUTHENTICATION_FAILED, true);
        put(JID_NO_EMAIL_ADDRESS, true);
        put(JID_SERVER_ERROR, true);
        put(JID_SERVER_SYSTEM_ERROR, true);
        put(JID_UNKNOWN_ERROR, true);
        put(JTICKET_INVALID_PARAMETER, true);
        put(JTICKET_EXTERNAL_API_ERROR, true);
        put(JTICKET_EXTERNAL_API_TIMEOUT, true);
        put(JTICKET_AUTHENTICATION_FAILED, true);
        put(JTICKET_SERVER_ERROR, true);
        put(JTICKET_SERVER_SETTING_ERROR, true);
        put(JTICKET_SERVER_INSUFFICIENT_RESOURCES, true);
        put(JTICKET_DATABASE_ERROR, true);
        put(JTICKET_TICKET_ISSUE_ERROR, true);
        put(JTICKET_UNKNOWN_ERROR, true);
        put(JUSTRIDE_ERROR, true);
        put(JUSTRIDE_NO_RESPONSE, true);
        put(UNKNOWN, true);
    }};

    ///// ACTUAL JMT ERROR CLASS

    public String domain;
    public int code;
    /**
     * -1 means no Justride code; only the four-argument constructor sets it, and getErrorCode
     * checks for it.
     */
    private int justrideErrorCode = -1;
    public String description;
    /**
     * Public and mutable; false after the default constructor, otherwise taken from the
     * requirement table.
     */
    public boolean shouldContactCustomerServices = false;

    /**
     * A weak reference does not keep the context alive. Once it is collected, the messages fall
     * back to fixed English text, as they also do before setupContext has run.
     */
    private static WeakReference<Context> appContext = new WeakReference<>(null);

    /**
     * Call this before errors are built: the two-argument constructor resolves its description
     * once, so an error made earlier keeps "Unknown error." even after a context is set.
     */
    public static void setupContext(Context context) {
        appContext = new WeakReference<>(context);
    }

    /**
     * Leaves the flag false and the description empty without consulting either table.
     */
    public JMTError() {
        this.domain = DOMAIN_UNKNOWN;
        this.code = UNKNOWN;
        this.description = "";
    }

    /**
     * Description and flag are looked up from the code now; for example JID_NO_EMAIL_ADDRESS with
     * a context gets the jid no-mail-address string and true.
     */
    public JMTError(String domain, int code) {
        this.domain = domain;
        this.code = code;
        this.description = getErrorMessage();
        this.shouldContactCustomerServices = getErrorRequirement();
    }

    /**
     * Keeps the caller's description instead of the resource text, while the flag still comes from
     * the table.
     */
    public JMTError(String domain, int code, int justrideErrorCode, String description) {
        this.domain = domain;
        this.code = code;
        this.justrideErrorCode = justrideErrorCode;
        this.description = description;
        this.shouldContactCustomerServices = getErrorRequirement();
    }

    /**
     * Uses the SDK domain with JUSTRIDE_NOT_INITIALIZED, which the table flags true.
     */
    public static JMTError createInstanceError() {
        return new JMTError(DOMAIN_JMTSDK, JUSTRIDE_NOT_INITIALIZED);
    }

    public static JMTError createEmptyJustrideError(String description) {
        return new JMTError(DOMAIN_JUSTRIDE, JUSTRIDE_NO_RESPONSE);
    }

    /**
     * The outer code is always JUSTRIDE_ERROR, which the table flags true; the Justride SDK's own
     * code and recursive description are kept for display.
     */
    public static JMTError fromJustrideError(com.belsavik.justride.sdk.error.Error error) {
        int code = error.getCode();
        String errorDescription = error.getRecursiveErrorDescription();
        return new JMTError(DOMAIN_JUSTRIDE, JUSTRIDE_ERROR, code, errorDescription);
    }

    @Override
    public String toString() {
        // For example, 10199 [jid]: followed by the resolved description.
        return this.code + " [" + this.domain + "]: " + this.description;
    }

    private String getErrorMessage() {
        Context context = appContext.get();
        if (context == null) {
            return "Unknown error.";
        }

        int stringId = R.string.jp_co_draralor_mobiletickets_error_message_unknown;
        // For code 10103 this finds the jid_no_mail_address resource; for a code with no entry,
        // such as 12345, the lookup is null and the unknown message stays.
        Integer value = errorMessageMappings.get(Integer.valueOf(code));
        if (value != null) {
            stringId = value;
        }

        return context.getString(stringId);
    }

    /**
     * Codes with no entry count as false.
     */
    private boolean getErrorRequirement() {
        Boolean value = errorRequirementMappings.get(Integer.valueOf(code));
        return value != null ? value : false;
    }

    private String getContactCustomerServiceMessage() {
        Context context = appContext.get();
        if (context == null) {
            return "Please contact Mobile Ticketing Customer Services.";
        }

        return context.getString(R.string.jp_co_draralor_mobiletickets_error_message_customer_services);
    }

    /**
     * Builds the code suffix: with no context it is always the fixed 99999 text whatever the code,
     * and when the flag is false it is empty.
     */
    private String getErrorCode() {
        Context context = appContext.get();
        if (context == null) {
            return " (Error Code: 99999)";
        }

        if (!this.shouldContactCustomerServices) {
            return "";
        }

        // A Justride error with its own code uses the two-number format, passing 20001 and that
        // code as format arguments.
        if (code == JUSTRIDE_ERROR && justrideErrorCode != -1) {
            return context.getString(R.string.jp_co_draralor_mobiletickets_error_code_multiple_formatted, code, justrideErrorCode);
        }

        return context.getString(R.string.jp_co_draralor_mobiletickets_error_code_formatted, code);
    }

    /**
     * Joins message, optional contact text and code suffix. The message is resolved again from the
     * code rather than taken from description, so a Justride error shows the generic Justride
     * text, not the stored recursive description.
     */
    public String getCustomerMessage() {
        Context context = appContext.get();
        if (context == null) {
            // Without a context only this fixed text is returned, with no contact line or code.
            return "Unknown error.";
        }

        // For JID_SERVER_ERROR with a context, this is the jid_abnormal resource text, then the
        // customer services text, then the code suffix formatted with 10104.
        return getErrorMessage()
                + (shouldContactCustomerServices ? getContactCustomerServiceMessage() : "")
                + getErrorCode();
    }
}
