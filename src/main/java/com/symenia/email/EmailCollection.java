/*
 * Gathers the inputs for the two email-collection popups and passes them to an
 * EmailCollectionInterface. Each call reads its flags and counts from RemoteConfig, and the
 * ad-free state from SaveDataManager, at the moment of the call, so values that change after
 * construction are picked up. The interface decides whether anything is shown and reports a
 * dismissal through the listener it is given.
 */
package com.symenia.email;

import com.symenia.games.classic.maze.labyrinth.remoteconfig.RemoteConfig;
import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;

public class EmailCollection {

    private final EmailCollectionInterface emailCollectionInterface;
    private final SaveDataManager saveDataManager;
    private final RemoteConfig remoteConfig;

    public EmailCollection(final EmailCollectionInterface emailCollectionInterface,
                           final SaveDataManager saveDataManager,
                           final RemoteConfig remoteConfig) {
        this.emailCollectionInterface = emailCollectionInterface;
        this.saveDataManager = saveDataManager;
        this.remoteConfig = remoteConfig;
    }

    /**
     * The remote sessions flag, session count, keyboard option and dialog option are passed
     * unchanged, in the order the interface declares them.
     */
    public void maybeShowInAppPopupTiedToSessions(final EmailCollectionInterface.OnEmailCollectionDismissedListener onEmailCollectionDismissedListener) {
        emailCollectionInterface.maybeShowInAppPopupTiedToSessions(remoteConfig.emailCollectionSessionsEnabled(),
                saveDataManager.isAdFree(),
                remoteConfig.emailCollectionAppSessions(),
                remoteConfig.emailCollectionSessionsKeyboardOpen(),
                remoteConfig.emailCollectionSessionsShowAsDialog(),
                onEmailCollectionDismissedListener);
    }

    public void maybeShowOnboardingPopup(final EmailCollectionInterface.OnEmailCollectionDismissedListener onEmailCollectionDismissedListener) {
        emailCollectionInterface.maybeShowOnboardingPopup(remoteConfig.emailCollectionOnboardingEnabled(),
                saveDataManager.isAdFree(),
                onEmailCollectionDismissedListener);
    }

}
