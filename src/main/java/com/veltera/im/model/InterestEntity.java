package com.veltera.im.model;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): an interest and whether it is chosen.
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
