package com.anythink.expressad.atsignalcommon.windvane;

/**
 * Stand-in for the ad SDK's web view that shows a reward template (com.anythink is not served):
 * PreloadTemplateTask only hands it on.
 */
public class WindVaneWebView {
}
