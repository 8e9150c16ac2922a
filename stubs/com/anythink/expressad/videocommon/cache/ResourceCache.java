package com.anythink.expressad.videocommon.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad SDK's resource cache (com.anythink is not served): the resources kept by URL.
 */
public final class ResourceCache {

    private static final ResourceCache INSTANCE = new ResourceCache();

    private final Map<String, String> resources = new ConcurrentHashMap<>();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public String get(String url) {
        return resources.get(url);
    }

    public void put(String url, String resource) {
        resources.put(url, resource);
    }
}
