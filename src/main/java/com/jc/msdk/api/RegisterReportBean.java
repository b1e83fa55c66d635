/*
 * Mutable registration event record with a type string and a success flag, both set by the
 * constructor and changeable through setters.
 */
package com.jc.msdk.api;

public class RegisterReportBean {
    private String mType;
    private boolean isSuccess;

    public RegisterReportBean(String type, boolean isSuccess) {
        mType = type;
        this.isSuccess = isSuccess;
    }

    public String getType() {
        return mType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setType(String type) {
        mType = type;
    }
}
