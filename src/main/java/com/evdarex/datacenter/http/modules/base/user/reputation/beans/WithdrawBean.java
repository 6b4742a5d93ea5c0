package com.evdarex.datacenter.http.modules.base.user.reputation.beans;

/**
 * The answer to a withdraw: the server sends no data, so callers get an empty Optional.
 */
public class WithdrawBean {
}
