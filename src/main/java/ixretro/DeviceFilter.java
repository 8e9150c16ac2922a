package ixretro;

/** A value that DeviceManager calls pass; nothing in this library looks into it. */
public final class DeviceFilter {
}
