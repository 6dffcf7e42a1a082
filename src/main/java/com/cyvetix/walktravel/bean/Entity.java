/*
 * Gives every bean the same String id with a getter and setter, so subclasses don't declare their
 * own.
 */
package com.cyvetix.walktravel.bean;

/**
 * 实体类：带编号的实体与实体列表的基类
 *
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = 1L;
	private String id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
