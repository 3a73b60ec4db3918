package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.SentEmail;
import com.vmops.persistence.SentEmailDAO;

/**
 * Hibernate implementation of {@link SentEmailDAO}.
 */
@Repository
public class SentEmailDAOImpl extends GenericDAOImpl<SentEmail> implements SentEmailDAO {
}
