package ixretro;

import model.ServiceDescription;

/** A service description as the DeviceManager's calls name it. */
public class Service extends ServiceDescription {
}
