package com.vmops.service;

/**
 * Hands out numbers in sequence.
 */
public interface SequenceService {
}
