/*
 * Stand-in for MoPub's ad error codes; the stand-in ads never fail, so none is ever handed out.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
