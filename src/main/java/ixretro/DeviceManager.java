package ixretro;

import aa.g_2;
import java.util.List;

/**
 * Every operation declares g_2, so callers must handle it even for plain lookups such as
 * listChannelIds or getDevice.
 */
public interface DeviceManager
{
    Service copyServiceWithChannels(Service service, List<String> channels)
        throws g_2;

    /**
     * capacity is a short, so an int must be narrowed first. For example, 40000 cast to short
     * becomes -25536.
     */
    DeviceDefinition createDevice(String name, String location,
        int channel, short capacity, int power)
        throws g_2;

    void saveDevice(DeviceDefinition def)
        throws g_2;

    void updateDevice(DeviceDefinition def)
        throws g_2;

    void setDevices(List<Device> devices)
        throws g_2;

    List<Device> listDevices(DeviceFilter filter)
        throws g_2;

    List<Service> findServices(DeviceFilter filter)
        throws g_2;

    List<Service> listServices()
        throws g_2;

    List<Service> listServicesOfDevice(Device device)
        throws g_2;

    void deleteChannel(String channel)
        throws g_2;

    String resolveName(String typeName)
        throws g_2;

    Channel openChannel(String typeName)
        throws g_2;

    Channel getChannel(String channelId)
        throws g_2;

    void subscribeChannels(List<String> channels)
        throws g_2;

    void setServiceChannels(Service service, List<String> channels)
        throws g_2;

    void replaceServiceChannels(Service service, List<String> channels)
        throws g_2;

    void registerService(Service service)
        throws g_2;

    void removeService(Service service)
        throws g_2;

    void setServiceChannelsEnabled(Service service, List<String> channels,
        boolean enabled)
        throws g_2;

    /**
     * The boolean comes first here, while setServiceChannelsEnabled takes its flag last.
     */
    void setChannelState(boolean state, int protocolNumber, List<String> channelIds)
        throws g_2;

    void addDevice(DeviceDefinition definition)
        throws g_2;

    List<ChannelInfo> listTemplates()
        throws g_2;

    List<ChannelInfo> listSubscriptions()
        throws g_2;

    List<String> listChannelIds()
        throws g_2;

    Device getDevice(String location)
        throws g_2;

    void reset()
        throws g_2;
}
