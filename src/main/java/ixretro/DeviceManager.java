/*
 * Declares operations over devices, services and channels: creating, saving and listing device
 * definitions, registering and removing services, attaching, replacing, enabling or disabling a
 * service's channel ids, opening and looking up channels, listing templates and subscriptions, and
 * a reset. It fixes signatures only, so any required call order or shared state lives in the
 * implementing class.
 */
package ixretro;

import model.Device;
import org.apache.thrift.TException;
import java.util.List;

/**
 * Every operation declares TException, so callers must handle it even for plain lookups such as
 * listChannelIds or getDevice.
 */
public interface DeviceManager
{
    Service copyServiceWithChannels(Service service, List<String> channels)
        throws TException;

    /**
     * Capacity is a short, so an int value outside -32768 to 32767 needs an explicit narrowing
     * cast by the caller before it can be passed.
     */
    DeviceDefinition createDevice(String name, String location,
        int channel, short capacity, int power)
        throws TException;

    void saveDevice(DeviceDefinition def)
        throws TException;

    void updateDevice(DeviceDefinition def)
        throws TException;

    void setDevices(List<Device> devices)
        throws TException;

    List<Device> listDevices(DeviceFilter filter)
        throws TException;

    List<Service> findServices(DeviceFilter filter)
        throws TException;

    List<Service> listServices()
        throws TException;

    List<Service> listServicesOfDevice(Device device)
        throws TException;

    void deleteChannel(String channel)
        throws TException;

    String resolveName(String typeName)
        throws TException;

    Channel openChannel(String typeName)
        throws TException;

    Channel getChannel(String channelId)
        throws TException;

    void subscribeChannels(List<String> channels)
        throws TException;

    void setServiceChannels(Service service, List<String> channels)
        throws TException;

    void replaceServiceChannels(Service service, List<String> channels)
        throws TException;

    void registerService(Service service)
        throws TException;

    void removeService(Service service)
        throws TException;

    void setServiceChannelsEnabled(Service service, List<String> channels,
        boolean enabled)
        throws TException;

    /**
     * The boolean comes first here, unlike setServiceChannelsEnabled where it follows the channel
     * list, so arguments are easy to swap when moving between the two.
     */
    void setChannelState(boolean state, int protocolNumber, List<String> channelIds)
        throws TException;

    void addDevice(DeviceDefinition definition)
        throws TException;

    List<ChannelInfo> listTemplates()
        throws TException;

    List<ChannelInfo> listSubscriptions()
        throws TException;

    List<String> listChannelIds()
        throws TException;

    Device getDevice(String location)
        throws TException;

    void reset()
        throws TException;
}
