package com.vmops.service.impl;

import org.springframework.stereotype.Service;

import com.vmops.service.SearchService;

/**
 * The {@link SearchService} bean.
 */
@Service
public class SearchServiceImpl implements SearchService {
}
