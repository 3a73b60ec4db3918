package com.vmops.persistence;

import com.vmops.model.SentEmail;

/**
 * Data access to the copies of sent e-mails.
 */
public interface SentEmailDAO extends GenericDAO<SentEmail> {
}
