/*
 * Keeps a weak registry of comment-feed fragments and forwards bulk calls to each of them:
 * showInlineTutorials removes every tutorial tagged AB_TUTORIAL_INLINE, and refreshInlineTutorials
 * removes every ad. Fragments join with register and leave with unregister, or drop out on their
 * own once garbage-collected.
 */
package app.ads2;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;

import app.comments2.ContributionFeedFragment;

public class InlineTutorialRegistry {

    private Set<ContributionFeedFragment> registeredListeners;

    private static InlineTutorialRegistry INSTANCE = new InlineTutorialRegistry();

    private InlineTutorialRegistry() {
        // set view over a map built by MapMaker
        registeredListeners = Collections.newSetFromMap(
                new MapMaker()
                        .weakKeys()
                        .makeMap());
    }

    public static InlineTutorialRegistry getInstance(){
        return INSTANCE;
    }

    public void register(ContributionFeedFragment feed){
        if(feed!=null){
            registeredListeners.add(feed);
        }
    }

    public void showInlineTutorials(){
        // Iterating the concurrent map is weakly consistent, so a fragment that registers or
        // unregisters during the loop causes no ConcurrentModificationException.
        for(ContributionFeedFragment feed:registeredListeners){
            feed.removeAllTutorials("AB_TUTORIAL_INLINE");
        }
    }

    public void refreshInlineTutorials(){
        for(ContributionFeedFragment feed:registeredListeners){
            feed.removeAllAds();
        }
    }


    public void unregister(ContributionFeedFragment feed){
        if(feed!=null){
            registeredListeners.remove(feed);
        }
    }

}
