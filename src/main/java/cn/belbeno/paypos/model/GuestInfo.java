/*
 * Guest details: name, mobile, check-in date and room number, all plain strings with no checks.
 */
package cn.belbeno.paypos.model;

/**
 * Sent and read back as extend_params by Gson; the field names are the JSON keys.
 */
public class GuestInfo {
    private String name;
    private String mobile;
    /**
     * The date is a free string, and whatever format is set is what goes into the JSON.
     */
    private String checkInDate;
    private String roomNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }
}
