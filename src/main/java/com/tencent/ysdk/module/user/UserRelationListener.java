package com.tencent.ysdk.module.user;

/**
 * Answer of a user info query; the result may be null when the platform has no such query.
 */
public interface UserRelationListener {
    /**
     * relationRet may be null, so check it before reading persons.
     */
    void OnRelationNotify(UserRelationRet relationRet);
}
