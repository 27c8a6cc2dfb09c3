/*
 * Per-contact game state: a name and phone, plus location, spy flag, role and outgoing message
 * text filled in later.
 */
package com.calbevik.spyfallsms.model;

import static com.calbevik.spyfallsms.utils.Constants.NO_ROLE_MESSAGE;

public class ContactDetails {
    public String name;
    public String phone;
    public int location;
    public boolean isSpy;
    public String role;
    public String messageToSend;

    public ContactDetails(String name, String phone) {
        // -1 means no location assigned yet, since it lies outside every array index.
        location = -1;
        isSpy = false;
        role = NO_ROLE_MESSAGE;

        this.name = name;
        this.phone = phone;
    }
}
