// Stand-in for the Facebook Audience Network SDK, not served: only the members the app calls.
package com.facebook.ads;

public interface Ad {
}
