// Stand-in for Google Mobile Ads' VideoController: plays and pauses the video of an ad.
package com.google.android.gms.ads;

/**
 * No ad ever loads here, so there is no video to drive: the controller keeps the state asked for.
 */
public class VideoController {
    private boolean playing;

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }
}
