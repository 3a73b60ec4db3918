/*
 * Finds a channel by name or by param through a lowest-id-first helper. It also lists the channels
 * whose catalog contains a given product bundle, using an HQL query with a subselect.
 */
package com.vmops.persistence.hibernate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Channel;
import com.vmops.model.ProductBundle;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.SearchParams;

/**
 * Hibernate implementation of {@link ChannelDAO}.
 */
@Repository
public class ChannelDAOImpl extends GenericDAOImpl<Channel> implements ChannelDAO {

    @Override
    public Channel findByName(String name) {
        return first("name", name);
    }

    @Override
    public Channel findByParam(String param) {
        return first("param", param);
    }

    @Override
    public List<Channel> findByProductBundle(SearchParams params, ProductBundle productBundle) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("bundle", productBundle);
        // The subselect collects the id of every catalog that holds the bundle, and the outer
        // query keeps the channels whose catalog is among them, ordered by id. Because IN does not
        // multiply rows, each channel appears once even if its catalog lists the bundle more than
        // once.
        return findByQuery("select ch from Channel ch where ch.catalog.id in (select cpb.catalog.id from "
                + "CatalogProductBundle cpb where cpb.productBundle = :bundle) order by ch.id", parameters, params);
    }

    private Channel first(String property, Object value) {
        // When several channels share the value, the lowest id wins. Returns null when none match.
        return (Channel) getSession().createCriteria(Channel.class).add(Restrictions.eq(property, value))
                .addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }
}
