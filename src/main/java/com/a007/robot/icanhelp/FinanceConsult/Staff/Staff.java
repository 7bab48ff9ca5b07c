/*
 * Mutable bean for one finance office staff member: name, office, duty, room, two phone numbers
 * and an image address, all filled through setters since there is no constructor taking values.
 * The list adapter shows only name, office and duty; the other fields are not used by the list
 * row. Being Serializable, it can be put in an Intent extra.
 */
package com.a007.robot.icanhelp.FinanceConsult.Staff;

import java.io.Serializable;

/**
 * 财务处工作人员
 */
public class Staff implements Serializable {
    private int staff_id;
    private String staff_name;
    private String office;
    private String duty;
    private String room;
    /**
     * The two phone fields are independent; either stays null if its setter is never called.
     */
    private String phone1;
    private String phone2;
    private String staff_image;

    public int getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getStaff_image() {
        return staff_image;
    }

    public void setStaff_image(String staff_image) {
        this.staff_image = staff_image;
    }
}
