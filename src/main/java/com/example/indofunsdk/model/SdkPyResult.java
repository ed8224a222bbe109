package com.example.indofunsdk.model;

/**
 * Payment result slot of INDOPlatformService; nothing fills it yet.
 */
public class SdkPyResult {
}
