/*
 * Wraps a list of ContactDetails; the no-argument constructor starts empty, the other keeps the
 * given list as it is.
 */
package com.calbevik.spyfallsms.model;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsDetails {
    public List<ContactDetails> list = new ArrayList<>();

    public ParticipantsDetails() {}

    public ParticipantsDetails(List<ContactDetails> list) {
        this.list = list;
    }
}
