package com.veltera.im.model;

/**
 * 兴趣: its name and whether the user has chosen it (not chosen at first).
 */
public class InterestEntity {

    private String interest;
    private boolean status;

    public InterestEntity(String interest) {
        this.interest = interest;
    }

    public String getInterest() {
        return interest;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
