/*
 * Carries the values RegisterRealNameRequest puts into its URL; the strings default to empty and
 * platform to null.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;

public class RegisterRealNameRequestPara
{
	public String access_token = "";
	public String open_id = "";
	public String real_name = "";
	public String cert_id = "";
	public String cert_type = "";

	public ePlatform platform = null;

}
