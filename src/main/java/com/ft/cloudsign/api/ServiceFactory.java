/*
 * Builds the service as a JDK dynamic proxy over a fresh CloudSignServiceImpl, so each interface
 * call goes through MyInvocationHandler, which may check the access token before and after
 * delegating.
 */
package com.ft.cloudsign.api;

import com.ft.cloudsign.api.impl.CloudSignServiceImpl;
import com.ft.cloudsign.api.impl.MyInvocationHandler;

import java.lang.reflect.Proxy;

public class ServiceFactory {

	/**
	 * 获取一个云签接口服务实现实例
	 * 
	 * @return
	 */
	public static ICloudSignService getCloudSignService() {
		CloudSignServiceImpl traceService = new CloudSignServiceImpl();
		MyInvocationHandler handler = new MyInvocationHandler(traceService);
		// 根据上面创建的handler得到一个代理
		Class<?> cls = traceService.getClass();
		return (ICloudSignService) Proxy.newProxyInstance(cls.getClassLoader(),
				cls.getInterfaces(), handler);
	}
}
