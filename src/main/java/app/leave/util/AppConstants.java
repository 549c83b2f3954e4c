package app.leave.util;

/**
 * Settings and fixed values shared by every screen: where the database and storage live, the
 * names of the top-level database nodes, date patterns and user types.
 */
public class AppConstants {
    // Locations. The send URL points at the messaging stand-in on this machine.
    public static final String DATABASE_URL = "https://leave-application.firebaseio.com";
    public static final String PROFILE_IMAGE_STORAGE_URL = "gs://leave-application.appspot.com/profileImages";
    public static final String LEAVE_PROOF_STORAGE_URL = "gs://leave-application.appspot.com/leaveProofs";
    public static final String FCM_SEND_URL = "http://localhost:8765/fcm/send";
    public static final String HELP_URL = "https://leave-application.firebaseapp.com/help";

    // Top-level database nodes, by their stored keys; LeaveApplication names each reference by what
    // it holds.
    public static final String USERS_NODE = "users";
    public static final String LEAVE_TYPES_NODE = "leaveTypes";
    public static final String LEAVE_REQUESTS_NODE = "leaveRequests";
    public static final String DEVICE_REGISTRATION_NODE = "deviceRegistration";

    // The year node of allocations and leaves is written and read through all four names.
    public static final String YEAR_FORMAT = "yyyy";
    public static final String YEAR_PATTERN = "yyyy";
    public static final String DATE_PATTERN = "yyyy";
    public static final String DATE_FORMAT = "yyyy";

    // Leave from / to dates: the same text is parsed back and matched with equalTo.
    public static final String LEAVE_DATE_FORMAT = "dd/MM/yyyy";
    public static final String ENTRY_DATE_FORMAT = "dd MMM yyyy, hh:mm a";
    public static final String LEAVE_ACTION_DATE_FORMAT = "dd MMM yyyy, hh:mm a";
    public static final String DOB_DATE_FORMAT = "dd MMM yyyy";
    public static final String REGISTRATION_DATE_FORMAT = "dd/MM/yyyy";
    // INPUT_DATE_FORMAT parses the company registrationDate, written in REGISTRATION_DATE_FORMAT.
    public static final String INPUT_DATE_FORMAT = "dd/MM/yyyy";
    public static final String OUTPUT_DATE_FORMAT = "dd MMM yyyy";

    // userType values, also the prefix of userType_mobileNo and userType_emailId.
    public static final String USER_TYPE_EMPLOYEE = "Employee";
    public static final String USER_TYPE = USER_TYPE_EMPLOYEE;
    public static final String USER_TYPE_ADMIN = "Admin";
}
