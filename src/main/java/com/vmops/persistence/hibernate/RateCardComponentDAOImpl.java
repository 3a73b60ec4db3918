package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.RateCardComponent;
import com.vmops.persistence.RateCardComponentDAO;

/**
 * Hibernate implementation of {@link RateCardComponentDAO}.
 */
@Repository
public class RateCardComponentDAOImpl extends GenericDAOImpl<RateCardComponent> implements RateCardComponentDAO {
}
