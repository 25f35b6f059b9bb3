/*
 * Stand-in for Play services' ClientSettings (play-services-base) under the shrunk name
 * `common.internal.e_2` that the given Places internals (`location/j`) use: `a()` is getAccount().
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;

public final class e_2 {
    private final Account account;

    public e_2(Account account) {
        this.account = account;
    }

    public Account a() {
        return account;
    }
}
