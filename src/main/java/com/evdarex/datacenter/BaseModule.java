package com.evdarex.datacenter;

import com.evdarex.datacenter.repository.VerifyRepository;

import io.reactivex.Single;

/**
 * A part of the app that has its own service to sign in to once the user is logged in (e.g. IM).
 * DataCenter runs doCheckConfig and doLogin after each login, doLogout on logout.
 */
public abstract class BaseModule {

    public abstract Single<Boolean> doCheckConfig();

    public abstract Single<Boolean> doLogin();

    public abstract Single<Boolean> doLogout();

    /**
     * The module's own service ended the session: the user is logged out with the code
     * (1 signature expired, 2 forced offline).
     */
    protected void onForceLogout(int code) {
        VerifyRepository.getInstance().forceLogout(code);
    }
}
