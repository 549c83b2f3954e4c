/*
 * Plain holder for the data gathered when a user registers: type, contact details, name,
 * designation, password, profile image and registration date, plus block, ads and approval-rights
 * flags and an ads-block purchase time. It overlaps PersonModel's fields but adds
 * adsBlockPurchaseDateTime, lacks the device, country, tracking and leave fields, and is not
 * Serializable. Its accessors store and return values as given, without checks.
 */
package in.belralia.leaveapplication.model;

public class UserRegistrationInputModel {
    private String userType;
    private String userType_mobileNo;
    private String userType_emailId;
    private String mobileNo;
    private String emailId;
    private String name;
    private String designation;
    private String password;
    private String profileImage;
    private String profileImageName;
    private String registrationDate;
    /**
     * Both block flags are text set to "false" through String.valueOf(false), matching
     * PersonModel's text flags, and their setters accept any string.
     */
    private String isBlocked= String.valueOf(false);
    private String isAdsBlock=String.valueOf(false);
    /**
     * Kept as text with no format imposed; it starts null and stays null unless
     * setAdsBlockPurchaseDateTime is called.
     */
    private String adsBlockPurchaseDateTime;
    /**
     * Defaults to false, so a new registration has no approval rights unless the setter is called.
     */
    private boolean hasLeaveApprovalRights=false;

    public String getAdsBlockPurchaseDateTime() {
        return adsBlockPurchaseDateTime;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmailId() {
        return emailId;
    }

    /**
     * getIsAdsBlock and setIsAdsBlock expose the property as isAdsBlock, keeping the is-prefix in
     * the name because the type is String.
     */
    public String getIsAdsBlock() {
        return isAdsBlock;
    }

    public String getIsBlocked() {
        return isBlocked;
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

    public String getUserType() {
        return userType;
    }

    public String getUserType_emailId() {
        return userType_emailId;
    }

    public String getUserType_mobileNo() {
        return userType_mobileNo;
    }

    /**
     * An is-prefix getter on a has-named field gives the bean property hasLeaveApprovalRights.
     */
    public boolean isHasLeaveApprovalRights() {
        return hasLeaveApprovalRights;
    }

    public void setAdsBlockPurchaseDateTime(String adsBlockPurchaseDateTime) {
        this.adsBlockPurchaseDateTime = adsBlockPurchaseDateTime;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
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

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserType_emailId(String userType_emailId) {
        this.userType_emailId = userType_emailId;
    }

    public void setUserType_mobileNo(String userType_mobileNo) {
        this.userType_mobileNo = userType_mobileNo;
    }
}
