// Stand-in for the ticketing SDK: stored-value balance and the health of the account.
package com.belsavik.justride.sdk.models.storedvalue;

import com.belsavik.justride.sdk.models.common.Money;

public class StoredValueInfo {
    private final Money balance;
    private final String healthStatus;

    public StoredValueInfo(Money balance, String healthStatus) {
        this.balance = balance;
        this.healthStatus = healthStatus;
    }

    public Money getBalance() { return balance; }
}
