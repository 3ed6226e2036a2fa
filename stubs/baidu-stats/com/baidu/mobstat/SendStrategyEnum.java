package com.baidu.mobstat;

/**
 * Stand-in for Baidu stats' send strategy (the Baidu stats SDK is not served here).
 */
public enum SendStrategyEnum {
    APP_START
}
