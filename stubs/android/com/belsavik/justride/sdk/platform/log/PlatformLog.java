// Stand-in for the ticketing SDK: its log (handed to the multi-rider pager, which does not log).
package com.belsavik.justride.sdk.platform.log;

public class PlatformLog {
}
