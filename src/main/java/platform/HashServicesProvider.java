package platform;

import core.Feature;

/** The platform feature that keeps service lists by their hash (see DiscoveryStore.saveServices). */
public interface HashServicesProvider extends Feature {
}
