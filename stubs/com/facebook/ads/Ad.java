package com.facebook.ads;

// Stand-in for the Audience Network interface Ad: the type every ad callback receives.
public interface Ad {
}
