// Stand-in for the ad SDK's splash dismissal info (an ad service, not served).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
