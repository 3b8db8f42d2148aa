/*
 * Declares the login, wake-up and relation callbacks a game implements to hear login-related
 * results.
 */
package com.tencent.ysdk.module.user;

/**
 * Game-facing login callbacks.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet relationRet);
}
