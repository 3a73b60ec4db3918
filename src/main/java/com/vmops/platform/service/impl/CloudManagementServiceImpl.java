package com.vmops.platform.service.impl;

import com.vmops.platform.service.CloudManagementService;

/**
 * The {@link CloudManagementService} bean. No operation is used yet.
 */
public class CloudManagementServiceImpl implements CloudManagementService {
}
