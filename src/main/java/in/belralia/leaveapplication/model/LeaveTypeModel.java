/*
 * Holds one leave type's name with its allocated and available day counts, both doubles starting
 * at 0; the setters accept any value, and nothing keeps available at or below allocated.
 */
package in.belralia.leaveapplication.model;

public class LeaveTypeModel {
    private String leaveType;
    private double allocatedDays=0;
    private double availableDays=0;

    public double getAllocatedDays() {
        return allocatedDays;
    }

    public double getAvailableDays() {
        return availableDays;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setAllocatedDays(double allocatedDays) {
        this.allocatedDays = allocatedDays;
    }

    public void setAvailableDays(double availableDays) {
        this.availableDays = availableDays;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }
}
