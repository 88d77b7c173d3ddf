/*
 * Defines storage for accounts keyed by string id: single and bulk put and remove, lookup, listing
 * and clearing.
 */
package com.talderex.daily.account;

import java.util.Collection;
import java.util.List;

public interface IAccountStore {
    boolean put(AccountInfo accountInfo);
    AccountInfo get(String id);
    boolean remove(String id);
    List<AccountInfo> getAll();
    int put(Collection<AccountInfo> accountInfos);
    int remove(Collection<AccountInfo> accountInfos);
    boolean clear();
}
