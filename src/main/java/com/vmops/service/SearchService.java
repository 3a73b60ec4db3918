package com.vmops.service;

/**
 * Search across the portal's entities. No operation is used yet; the service exists as a bean.
 */
public interface SearchService {
}
