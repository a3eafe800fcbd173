// Stand-in for the AdMob SDK class VideoController: the stand-in's ads never hold video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
