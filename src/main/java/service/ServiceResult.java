package service;

/** The status a platform service reports. */
public final class ServiceResult {
}
