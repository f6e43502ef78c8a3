// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK), which no
// package registry serves. Only its class literal is used: it keys the extras of an AdRequest.
package com.google.ads.mediation.admob;

/** Names the ad network whose extras an AdRequest carries. */
public class AdMobAdapter {
}
