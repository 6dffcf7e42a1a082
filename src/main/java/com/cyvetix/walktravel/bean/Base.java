/*
 * Abstract serializable root type holding two shared string constants, a charset name and a root
 * node name.
 */
package com.cyvetix.walktravel.bean;

import java.io.Serializable;

/**
 * 实体基类
 *
 */
public abstract class Base implements Serializable {
	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "cyvetix";
	private static final long serialVersionUID = 1L;
	
}
