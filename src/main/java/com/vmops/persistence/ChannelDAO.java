package com.vmops.persistence;

import java.util.List;

import com.vmops.model.Channel;
import com.vmops.model.ProductBundle;

/**
 * Data access to {@link Channel}.
 */
public interface ChannelDAO extends GenericDAO<Channel> {

    /**
     * Matches on the name. findByParam takes the channel's param instead, so the two are not
     * interchangeable.
     */
    Channel findByName(String name);

    Channel findByParam(String param);

    /**
     * @return the channels whose catalog offers the bundle, by id
     */
    List<Channel> findByProductBundle(SearchParams params, ProductBundle productBundle);
}
