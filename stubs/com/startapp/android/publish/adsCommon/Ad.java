// Stand-in for the StartApp SDK, which is not served: only the members the app calls.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
