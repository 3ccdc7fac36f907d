/*
 * Stand-in for the Hyphenate IM SDK's conference service: a conference that was created or joined.
 */
package com.hyphenate.chat;

public class EMConference {

    private final String conferenceId;
    private final String password;

    EMConference(String conferenceId, String password) {
        this.conferenceId = conferenceId;
        this.password = password;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPassword() {
        return password;
    }
}
