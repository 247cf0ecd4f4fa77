// Stand-in for the analytics session SDK's callback type; the SDK calls nothing back.
package com.quararia.travel.session;

public interface OAuthCallback {
}
