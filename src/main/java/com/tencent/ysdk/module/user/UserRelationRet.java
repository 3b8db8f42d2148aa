package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

import java.util.ArrayList;

/**
 * Result of a user info query.
 */
public class UserRelationRet extends BaseRet {
    /**
     * info_type starts at 0; persons starts as an empty list, not null.
     */
    public int info_type;
    /** The profiles found; empty when the query failed. */
    public ArrayList<PersonInfo> persons = new ArrayList<PersonInfo>();
}
