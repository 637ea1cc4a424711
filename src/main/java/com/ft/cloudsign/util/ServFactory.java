/*
 * Returns a new DataServImpl as an IDataServ on each call, with no caching.
 */
package com.ft.cloudsign.util;

import com.ft.cloudsign.data.IDataServ;
import com.ft.cloudsign.data.impl.DataServImpl;

public class ServFactory {

	/**
	 * 获取数据服务接口
	 * @return IDataServ
	 */
	public static IDataServ getDataServ(){
		return new DataServImpl();
	}
}
