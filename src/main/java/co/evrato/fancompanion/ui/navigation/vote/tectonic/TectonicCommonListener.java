package co.evrato.fancompanion.ui.navigation.vote.tectonic;

/**
 * What a Tectonic screen controller asks of the vote screen that hosts it.
 */
public interface TectonicCommonListener {
    void chooseScreenToShow();

    void showThanksForVotingScreen(boolean animate);

    void showWhittleTutorialScreen();

    int getDevicesPerAccount();
}
