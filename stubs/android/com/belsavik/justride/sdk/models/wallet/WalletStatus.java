// Stand-in for the ticketing SDK: outcome of a wallet sync.
package com.belsavik.justride.sdk.models.wallet;

public class WalletStatus {
}
