package app.ads3;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;

import app.comments2.ContributionFeedFragment;

/**
 * Weakly held set of ContributionFeedFragment instances, so registered fragments can be collected
 * without unregistering. showInlineTutorials makes each fragment remove its tutorials tagged
 * AB_TUTORIAL_INLINE. hideInlineTutorials makes each fragment remove all its ads, and
 * AdSessionGate calls it when ads are disabled for the session.
 */
public class TutorialRegistry {
    private static TutorialRegistry instance = new TutorialRegistry();
  private Set<ContributionFeedFragment> tutorialViews;

  private TutorialRegistry() {
    tutorialViews = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
  }

  public static TutorialRegistry getInstance() {
    return instance;
  }

  public void register(ContributionFeedFragment frag) {
    if (frag != null)
      tutorialViews.add(frag);
  }

  public void showInlineTutorials() {
    for(ContributionFeedFragment frag : tutorialViews) {
      frag.removeAllTutorials("AB_TUTORIAL_INLINE");
    }
  }

  public void hideInlineTutorials() {
    for(ContributionFeedFragment frag : tutorialViews) {
      frag.removeAllAds();
    }
  }

  public void unregister(ContributionFeedFragment view) {
    if(view != null)
      tutorialViews.remove(view);
  }
}
