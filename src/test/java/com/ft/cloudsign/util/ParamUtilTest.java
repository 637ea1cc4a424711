package com.ft.cloudsign.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParamUtilTest {

	@Test
	public void scanCodeIsParsedOrRefused() {
		assertArrayEquals(new String[] {"uai", "N001", "hash"}, ParamUtil.paseScanCode("cloud://uai/N001/hash"));
		assertNull(ParamUtil.paseScanCode("cloud://N001/hash"));
		assertNull(ParamUtil.paseScanCode("http://uai/N001/hash"));
	}
}
