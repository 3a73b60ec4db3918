package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.EmailTemplates;
import com.vmops.persistence.EmailTemplatesDAO;

/**
 * Hibernate implementation of {@link EmailTemplatesDAO}.
 */
@Repository
public class EmailTemplatesDAOImpl extends GenericDAOImpl<EmailTemplates> implements EmailTemplatesDAO {
}
