/*
 * Holds a txt string and a type kept as Object, so any value can be stored and callers must cast
 * what getType returns.
 */
package com.velmelio.storems.bean;

public class JpushCommitBean {

    private String txt;
    private Object type;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
