/*
 * Finds a promotion signup either by its promotion token or by an e-mail address, besides the
 * GenericDAO operations.
 */
package com.vmops.persistence;

import com.vmops.model.PromotionSignup;
import com.vmops.model.PromotionToken;

/**
 * Data access for {@link PromotionSignup}.
 */
public interface PromotionSignupDAO extends GenericDAO<PromotionSignup> {

    PromotionSignup findByToken(PromotionToken token);

    PromotionSignup findByEmail(String email);
}
