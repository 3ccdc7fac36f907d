/*
 * Stand-in for the Hyphenate IM SDK's conference service: the events of the joined conference.
 */
package com.hyphenate.chat;

public interface EMConferenceListener {

    void onStreamAdded(EMConferenceStream stream);

    void onStreamRemoved(EMConferenceStream stream);

    void onStreamUpdate(EMConferenceStream stream);
}
