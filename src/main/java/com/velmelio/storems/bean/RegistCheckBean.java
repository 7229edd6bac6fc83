/*
 * Wraps one box_check flag, readable both as a public field and through isBox_check.
 */
package com.velmelio.storems.bean;

public class RegistCheckBean {

    public boolean box_check;

    public boolean isBox_check() {
        return box_check;
    }

    public void setBox_check(boolean box_check) {
        this.box_check = box_check;
    }
}
