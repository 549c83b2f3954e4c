/*
 * Serializable record of one leave request: who asked, the date range, type, reason and day count,
 * its status and rejection details, the approver it was sent to, and an optional proof name and
 * URI. Fields are plain strings, booleans and a double reached through getter/setter pairs with no
 * validation or cross-field checks, so any consistency between dates, day count and status is up
 * to callers. A new instance starts as PENDING, not half-day, with zero requested days and empty
 * proof strings, while the other text fields start null.
 */
package in.belralia.leaveapplication.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to
 * deserialize.
 */
public class LeaveModel implements Serializable {
    private String firebaseKey;
    private String employeeFirebaseKey;
    private String employeeName;
    private String employeeMobileNo;
    private String employeeDesignation;
    private String employeeProfileImage;
    /**
     * Dates are kept as text; nothing here parses them or checks that fromDate comes before
     * toDate.
     */
    private String fromDate;
    private String toDate;
    private boolean isHalfDay = false;
    /**
     * A double, so fractional amounts such as 0.5 can be stored; nothing here derives this value
     * from the dates or the half-day flag.
     */
    private double totalRequestedDay = 0;
    private String leaveType;
    private String leaveReason;
    /**
     * New requests start as the literal text PENDING; setLeaveStatus accepts any string, so
     * statuses must be compared as text.
     */
    private String leaveStatus = "PENDING";
    private String leaveRejectReason;
    private String leaveEntryDate;
    private String leaveApproveRejectDate;
    /*Leave approver data*/
    private String fireBaseKeyOfEmployeeToWhomLeaveRequestSend;
    private String nameOfEmployeeToWhomLeaveRequestSend;
    private String mobileNoOfEmployeeToWhomLeaveRequestSend;
    private boolean isLeaveRejectOptionEnable = false;
    /**
     * These start as empty strings rather than null, so a request without proof returns "" from
     * getProofName and getProofUri unless a setter has passed null.
     */
    private String proofName = "";
    private String proofUri = "";

    public String getEmployeeDesignation() {
        return employeeDesignation;
    }

    public String getEmployeeFirebaseKey() {
        return employeeFirebaseKey;
    }

    public String getEmployeeMobileNo() {
        return employeeMobileNo;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeProfileImage() {
        return employeeProfileImage;
    }

    public String getFireBaseKeyOfEmployeeToWhomLeaveRequestSend() {
        return fireBaseKeyOfEmployeeToWhomLeaveRequestSend;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getLeaveApproveRejectDate() {
        return leaveApproveRejectDate;
    }

    public String getLeaveEntryDate() {
        return leaveEntryDate;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public String getLeaveRejectReason() {
        return leaveRejectReason;
    }

    public String getLeaveStatus() {
        return leaveStatus;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getMobileNoOfEmployeeToWhomLeaveRequestSend() {
        return mobileNoOfEmployeeToWhomLeaveRequestSend;
    }

    public String getNameOfEmployeeToWhomLeaveRequestSend() {
        return nameOfEmployeeToWhomLeaveRequestSend;
    }

    public String getProofName() {
        return proofName;
    }

    public String getProofUri() {
        return proofUri;
    }

    public String getToDate() {
        return toDate;
    }

    public double getTotalRequestedDay() {
        return totalRequestedDay;
    }

    /**
     * Under JavaBean naming this getter and setHalfDay expose the property halfDay, not isHalfDay,
     * so bean-based mappers use that name.
     */
    public boolean isHalfDay() {
        return isHalfDay;
    }

    /**
     * The bean property here is leaveRejectOptionEnable, taken from the is-prefix getter and
     * setLeaveRejectOptionEnable.
     */
    public boolean isLeaveRejectOptionEnable() {
        return isLeaveRejectOptionEnable;
    }

    public void setEmployeeDesignation(String employeeDesignation) {
        this.employeeDesignation = employeeDesignation;
    }

    public void setEmployeeFirebaseKey(String employeeFirebaseKey) {
        this.employeeFirebaseKey = employeeFirebaseKey;
    }

    public void setEmployeeMobileNo(String employeeMobileNo) {
        this.employeeMobileNo = employeeMobileNo;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmployeeProfileImage(String employeeProfileImage) {
        this.employeeProfileImage = employeeProfileImage;
    }

    public void setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(String fireBaseKeyOfEmployeeToWhomLeaveRequestSend) {
        this.fireBaseKeyOfEmployeeToWhomLeaveRequestSend = fireBaseKeyOfEmployeeToWhomLeaveRequestSend;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setHalfDay(boolean halfDay) {
        isHalfDay = halfDay;
    }

    public void setLeaveApproveRejectDate(String leaveApproveRejectDate) {
        this.leaveApproveRejectDate = leaveApproveRejectDate;
    }

    public void setLeaveEntryDate(String leaveEntryDate) {
        this.leaveEntryDate = leaveEntryDate;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public void setLeaveRejectOptionEnable(boolean leaveRejectOptionEnable) {
        isLeaveRejectOptionEnable = leaveRejectOptionEnable;
    }

    public void setLeaveRejectReason(String leaveRejectReason) {
        this.leaveRejectReason = leaveRejectReason;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public void setMobileNoOfEmployeeToWhomLeaveRequestSend(String mobileNoOfEmployeeToWhomLeaveRequestSend) {
        this.mobileNoOfEmployeeToWhomLeaveRequestSend = mobileNoOfEmployeeToWhomLeaveRequestSend;
    }

    public void setNameOfEmployeeToWhomLeaveRequestSend(String nameOfEmployeeToWhomLeaveRequestSend) {
        this.nameOfEmployeeToWhomLeaveRequestSend = nameOfEmployeeToWhomLeaveRequestSend;
    }

    public void setProofName(String proofName) {
        this.proofName = proofName;
    }

    public void setProofUri(String proofUri) {
        this.proofUri = proofUri;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * Accepts any double, including zero or negatives, and does not check it against any
     * allocation.
     */
    public void setTotalRequestedDay(double totalRequestedDay) {
        this.totalRequestedDay = totalRequestedDay;
    }
}
