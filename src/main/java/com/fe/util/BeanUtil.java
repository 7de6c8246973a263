/*
 * Copies the entries of a map onto a bean's properties through Commons BeanUtils, which converts
 * the values to the types of the properties.
 */
package com.fe.util;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class BeanUtil {

	/** Sets each property of the bean named by a key of the map to that key's value. */
	public void convertPropertiesToBean(Map properties, Object bean) throws Exception {
		BeanUtils.populate(bean, properties);
	}
}
