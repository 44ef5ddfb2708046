/*
 * Keeps a tenant id and tenant token per thread, so code on the same thread reads back what was
 * last set there; a value stays until it is set again, null included.
 */
package com.lc.ibps.base.saas.context;

/**
 * The current thread's tenant id and tenant token.
 */
public class TenantContext {
	/**
	 * A thread that never set a value reads null.
	 */
	private static final ThreadLocal<String> CURRENT_TENANT_ID = new ThreadLocal<>();
	private static final ThreadLocal<String> TENANT_TOKEN = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return CURRENT_TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		CURRENT_TENANT_ID.set(tenantId);
	}

	public static String getTenantToken() {
		return TENANT_TOKEN.get();
	}

	public static void setTenantToken(String tenantToken) {
		TENANT_TOKEN.set(tenantToken);
	}
}
