/*
 * Serializable profile of one user: identity and contact details, country and dialer code,
 * password, profile image, work and device data, registration date, flags for blocking, ads,
 * tracking and leave-approval rights, a total of allocated leaves, and the user's leave requests
 * as LeaveModel objects. Every getter/setter pair stores and returns values as given, with no
 * validation. Two of the flags are text while the rest are booleans, so callers must handle each
 * flag by its own type.
 */
package in.belralia.leaveapplication.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Without a declared serialVersionUID, the stream identifier is computed from the class layout, so
 * changing fields breaks reading back objects serialized earlier. The nested list can be
 * serialized because ArrayList and LeaveModel are both Serializable.
 */
public class PersonModel implements Serializable {
    private String firebaseKey;
    private String userType;
    private String userType_mobileNo;
    private String userType_emailId;
    private String mobileDialerCode;
    private String mobileNo;
    private String countryName;
    private String countryCode;
    private String emailId;
    private String name;
    private String dob;
    private String designation;
    private String address;
    private String password;
    private String profileImage;
    private String profileImageName;
    private String workType;
    private String deviceId;
    private String registrationDate;
    /**
     * Holds the text "false" from String.valueOf(false), not a boolean; setIsBlocked takes any
     * string, so a check has to compare text, for example "true".equals(getIsBlocked()).
     */
    private String isBlocked = String.valueOf(false);
    private boolean trackingEnable = false;
    /**
     * Uses the same text-flag convention as isBlocked and starts as "false".
     */
    private String isAdsBlock = String.valueOf(false);
    private String trackingDeviceId;
    private boolean hasLeaveApprovalRights = false;
    /**
     * The bean property name follows this spelling, so renaming the field and its accessors
     * changes the key that bean-based mappers read and write.
     */
    private double totalAlloctedLeaves = 0;
    /**
     * Starts null, not empty, so callers must null-check it or set a list before adding to it.
     */
    private ArrayList<LeaveModel> leaveModelArrayList;

    public String getAddress() {
        return address;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDob() {
        return dob;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getIsAdsBlock() {
        return isAdsBlock;
    }

    /**
     * getIsBlocked and setIsBlocked give the bean property isBlocked, while
     * isHasLeaveApprovalRights below gives hasLeaveApprovalRights.
     */
    public String getIsBlocked() {
        return isBlocked;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list alter this model.
     */
    public ArrayList<LeaveModel> getLeaveModelArrayList() {
        return leaveModelArrayList;
    }

    public String getMobileDialerCode() {
        return mobileDialerCode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileImageName() {
        return profileImageName;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public double getTotalAlloctedLeaves() {
        return totalAlloctedLeaves;
    }

    public String getTrackingDeviceId() {
        return trackingDeviceId;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserType_emailId() {
        return userType_emailId;
    }

    public String getUserType_mobileNo() {
        return userType_mobileNo;
    }

    public String getWorkType() {
        return workType;
    }

    public boolean isHasLeaveApprovalRights() {
        return hasLeaveApprovalRights;
    }

    /**
     * This is-prefix getter sits on a field already named trackingEnable, so the bean property is
     * trackingEnable.
     */
    public boolean isTrackingEnable() {
        return trackingEnable;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setHasLeaveApprovalRights(boolean hasLeaveApprovalRights) {
        this.hasLeaveApprovalRights = hasLeaveApprovalRights;
    }

    public void setIsAdsBlock(String adsBlock) {
        isAdsBlock = adsBlock;
    }

    public void setIsBlocked(String blocked) {
        isBlocked = blocked;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up here.
     */
    public void setLeaveModelArrayList(ArrayList<LeaveModel> leaveModelArrayList) {
        this.leaveModelArrayList = leaveModelArrayList;
    }

    public void setMobileDialerCode(String mobileDialerCode) {
        this.mobileDialerCode = mobileDialerCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProfileImageName(String profileImageName) {
        this.profileImageName = profileImageName;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setTotalAlloctedLeaves(double totalAlloctedLeaves) {
        this.totalAlloctedLeaves = totalAlloctedLeaves;
    }

    public void setTrackingDeviceId(String trackingDeviceId) {
        this.trackingDeviceId = trackingDeviceId;
    }

    public void setTrackingEnable(boolean trackingEnable) {
        this.trackingEnable = trackingEnable;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserType_emailId(String userType_emailId) {
        this.userType_emailId = userType_emailId;
    }

    public void setUserType_mobileNo(String userType_mobileNo) {
        this.userType_mobileNo = userType_mobileNo;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
