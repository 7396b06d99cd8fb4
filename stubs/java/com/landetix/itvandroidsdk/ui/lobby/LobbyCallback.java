/*
 * Stand-in for the landetix ITV competitions SDK's LobbyCallback (not served): the outcome of
 * LobbyView.loadCompetitions.
 */
package com.landetix.itvandroidsdk.ui.lobby;

public interface LobbyCallback {
    void onSuccess();

    void onError();
}
