// Stand-in for Facebook Audience Network's ad type (passed to AdListener callbacks).
package com.facebook.ads;

public interface Ad {
}
