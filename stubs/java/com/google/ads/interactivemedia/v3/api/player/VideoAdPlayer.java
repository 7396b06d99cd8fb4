/*
 * Stand-in for Google IMA's VideoAdPlayer (the IMA version with AdsRequest.setAdDisplayContainer
 * is not served): only the type.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
