/*
 * Looks channels up by id through ChannelDAO and lists all of them; the default service-provider
 * channel is fixed by its id.
 */
package com.vmops.service.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.model.Channel;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.service.ChannelService;

/**
 * {@link ChannelService} on the channel table; the default service-provider channel is the one with id 1.
 */
@Service
public class ChannelServiceImpl implements ChannelService {

    private static final Long DEFAULT_CHANNEL_ID = 1L;

    @Autowired
    private ChannelDAO channelDAO;

    @Override
    public Channel getChannelById(String id) {
        // An id that ServiceUtils.toLong turns into null gives null here without a DAO lookup.
        Long key = ServiceUtils.toLong(id);
        return key == null ? null : channelDAO.find(key);
    }

    @Override
    public Channel getDefaultServiceProviderChannel() {
        return channelDAO.find(DEFAULT_CHANNEL_ID);
    }

    @Override
    public List<Channel> getChannels() {
        // Passes fresh SearchParams with no start or limit set.
        return channelDAO.findAll(new SearchParams());
    }
}
