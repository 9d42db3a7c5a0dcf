package com.example.myapp.DataServices;

/**
 * What the app knows about the device's anonymous account (the generated "@anonymous.example"
 * identity): the mail last validated for it, whether the server confirmed the mail, whether the
 * server already holds an account for it, and that account's username once looked up.
 * ValidateEmailRequest fills it; the start page reads it to offer the anonymous login.
 */
public class AnonymousAccount {
    private volatile String mail;
    private volatile boolean mailValidated;
    private volatile boolean exists;
    private volatile String username;

    public String getEmail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /** True once the server answered the validation of the anonymous mail. */
    public boolean isMailValidated() {
        return mailValidated;
    }

    public void setMailValidated(boolean mailValidated) {
        this.mailValidated = mailValidated;
    }

    /**
     * True once the server reported that an account for the anonymous mail exists, so it can be
     * logged in to instead of registering again.
     */
    public boolean isAvailable() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
