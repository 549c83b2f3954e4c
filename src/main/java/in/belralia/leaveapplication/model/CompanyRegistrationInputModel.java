package in.belralia.leaveapplication.model;

import java.io.Serializable;

/**
 * A company record as it is stored under the companies node, queried by its code. The code is
 * kept in upper case, and isBlocked is text ("false" / "true") like PersonModel.isBlocked.
 */
public class CompanyRegistrationInputModel implements Serializable {
    private String code;
    private String name;
    private String isBlocked = String.valueOf(false);
    private String registrationDate;
    private String totalBuyEmployees;

    public String getCode() {
        return code;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public String getName() {
        return name;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getTotalBuyEmployees() {
        return totalBuyEmployees;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsBlocked(String blocked) {
        isBlocked = blocked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setTotalBuyEmployees(String totalBuyEmployees) {
        this.totalBuyEmployees = totalBuyEmployees;
    }
}
