package com.fe.util;

import java.util.Map;

public class BeanUtil {

	public void convertPropertiesToBean(Map properties, Object bean) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}
}
