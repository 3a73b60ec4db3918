package com.vmops.service;

import java.util.List;

import com.vmops.model.Channel;

/**
 * Lookups of the sales channels through which tenants come and which carry a catalog.
 */
public interface ChannelService {

    /**
     * @return the channel, or null when the id is unknown or not a number
     */
    Channel getChannelById(String id);

    /**
     * @return the service provider's own channel (id 1)
     */
    Channel getDefaultServiceProviderChannel();

    List<Channel> getChannels();
}
