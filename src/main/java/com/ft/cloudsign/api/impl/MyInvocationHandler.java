/*
 * Wraps each call on the proxied service with access-token handling. For most methods it first
 * runs checkAccessToken and returns an error early if that yields a non-zero code, then calls the
 * real method and, while the reply reports code 5 or 6, waits for or fetches a new token and calls
 * again, for at most five rounds. Errors come back as a SignaturePDFObject for "sign" and as a
 * JSON string for the other methods. Calls whose last argument is an SDKParm, and the setup and
 * image-generator methods named below, skip all token handling.
 */
package com.ft.cloudsign.api.impl;

import com.ft.cloudsign.api.ICloudSignService;
import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.code.SDKParm;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.StrTool;
import com.ft.cloudsign.util.entity.SignaturePDFObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 用于处理token过期的请求进行反复请求
 */
public class MyInvocationHandler implements InvocationHandler {

	private ICloudSignService cloudSignService;

	public MyInvocationHandler(ICloudSignService cloudSignService) {
		this.cloudSignService = cloudSignService;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		boolean flag = false;
		if ((args == null) ||
		// 最后一个参数为SDKParm时不做token校验
				(args != null && !(args[args.length - 1] instanceof SDKParm))) {
			if (!"getAccessToken".equals(method.getName()) && !"init".equals(method.getName())
					&& !"unInit".equals(method.getName())
					&& !"defaultSignImgGenerator".equals(method.getName())
					&& !"customSignImgGenerator".equals(method.getName())
					&& !"signImgGenerator".equals(method.getName())
					) {
				flag = true;
			}
		}
		Object obj = null;
		if (flag) {
			obj = cloudSignService.checkAccessToken();
		}

		// The check must yield a numeric string: "0" goes on to the real call, "1006" returns
		// getSDKJson(1006).
		if (StrTool.objNotNull(obj) && StrTool.strNotNull(obj.toString())) {
			int ec = Integer.parseInt(obj.toString());
			if (0 != ec) {
				if("sign".equals(method.getName()))
				{
					return new SignaturePDFObject(ec, "");
				}
				else{
					return getSDKJson(ec);
				}
				
			}
		}

		// 老的token
		String preToken = BaseServiceImpl.ACCESS_TOKEN;

		// 未验证前返回
		Object obj1 = method.invoke(cloudSignService, args);

		// Results are read only for token-checked calls; for the others the first reply is
		// returned as is.
		if (flag) {
			int ec = JsonHelper.parseResult(obj1, null);
			// An unparseable result becomes 1006: a SignaturePDFObject for "sign", the string "1006"
			// for every other method.
			if (-1 == ec) {
				if("sign".equals(method.getName()))
				{
					return new SignaturePDFObject(ResultCode.SDK_JOSON_ERROR, "");
				}
				return String.valueOf(ResultCode.SDK_JOSON_ERROR);
			}
			int ec_expire = 5;
			int ec_token = 6;
			int i = 0;
			// Code 5 means the token expired and 6 a token error; any other code or five rounds
			// ends the loop.
			while ((ec == ec_expire || ec == ec_token) && i < 5) {
				// The token read before the first call tells whether it has changed since; for
				// code 5 with an unchanged token the round does not call again, so ec stays 5 and
				// the round is used up.
				if (ec == ec_expire && !preToken.equals(BaseServiceImpl.ACCESS_TOKEN)) {
					// token过期，且ACCESS_TOKEN已经改变
					obj1 = method.invoke(cloudSignService, args);
				}

				if (ec == ec_token) {
					// With code 6 and an unchanged token, a fresh check runs first and its
					// non-zero code is returned at once.
					if (preToken.equals(BaseServiceImpl.ACCESS_TOKEN)) {
						// token没变，则先重新校验获取token
						obj = cloudSignService.checkAccessToken();
						if (StrTool.objNotNull(obj) && StrTool.strNotNull(obj.toString())) {
							int ec_getAccessToken = Integer.parseInt(obj.toString());
							if (0 != ec_getAccessToken) {
								if("sign".equals(method.getName()))
								{
									return new SignaturePDFObject(ec_getAccessToken, "");
								}
								else{
									return getSDKJson(ec_getAccessToken);
								}
							}
						}
					}
					obj1 = method.invoke(cloudSignService, args);
				}
				++i;
				// Re-read after every round, so a retry that returns a non-token code ends the
				// loop and that reply is returned.
				ec = JsonHelper.parseResult(obj1, null);
			}
		}
		return obj1;
	}

	private String getSDKJson(int ec)
	{
		// For ec 1006 this gives {"res":{"result": 1006,"data":{"code":1006,"msg":""}}}, the
		// res/result shape that the parsers read.
		return "{\"res\":{\"result\": " + ec + ",\"data\":{\"code\":" + ec + ",\"msg\":\"\"}}}";
	}
}
