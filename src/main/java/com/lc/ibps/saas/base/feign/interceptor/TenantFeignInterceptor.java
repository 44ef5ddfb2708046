/*
 * Adds tenant and authorization headers to outgoing Feign requests. When the calling thread has a
 * servlet request bound, it copies only the anonymous-access header from that request. It adds the
 * inner secret header on every call. It fills the tenant id and the access token from the tenant
 * context. A header that the template already holds, matched without regard to case, keeps its
 * value.
 */
package com.lc.ibps.saas.base.feign.interceptor;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.config.SecrectConfig;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class TenantFeignInterceptor implements RequestInterceptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantFeignInterceptor.class);
	/**
	 * Set through the setter below. apply reads it on every call without a null check, so it must
	 * be injected before the first request.
	 */
	private SecrectConfig secrectConfig;

	public TenantFeignInterceptor() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(this.getClass().getName() + " initial.");
		}
	}

	@Autowired
	public void setSecrectConfig(SecrectConfig secrectConfig) {
		this.secrectConfig = secrectConfig;
	}

	@Override
	public void apply(RequestTemplate requestTemplate) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("<=========================== start set saas default header ===========================>");
			LOGGER.debug("== feign thread id: {}.", Thread.currentThread().getId());
		}
		// This is null on a thread that is not serving a servlet request. In that case header
		// copying is skipped, but the headers further down are still added.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (null == attributes) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("== ServletRequestAttributes is null.");
			}
		} else {
			HttpServletRequest request = attributes.getRequest();
			Enumeration<String> headerNames = request.getHeaderNames();
			// The servlet API allows a null enumeration here when the container refuses access to
			// header names.
			if (headerNames != null) {
				while (headerNames.hasMoreElements()) {
					String name = headerNames.nextElement();
					// getHeader returns only the first value, so a header with several values is
					// copied with just one.
					String values = request.getHeader(name);
					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace("== parent request header name:{} values:{}.", name, values);
					}
					// Of all the inbound headers, only this one is carried over. It is skipped if
					// the template already has it under any letter case.
					if (("X-Authorization-anonymous".equalsIgnoreCase(name)) && hasNotHeader(requestTemplate, name)) {
						requestTemplate.header(name, values);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("== set saas default header name:{} values:{}.", name, values);
						}
					}
				}
			}
		}

		// This header is added whether or not the template already has it, unlike the tenant and
		// token headers.
		requestTemplate.header("X-Authorization-inner", secrectConfig.getInnerSecretValue());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("== set saas default header name:{} values:{}.", "X-Authorization-inner",
					"******");
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("== RequestTemplate:{} of uri:{} method:{}, CurrentTenantId:{}, HeaderTenantId:{}.",
					requestTemplate.hashCode(), requestTemplate.url(), requestTemplate.method(), TenantContext.getCurrentTenantId(),
					requestTemplate.headers().get("X-Authorization-tenantid"));
		}
		// A tenant id the caller already put on the template wins over the context value.
		if (hasNotHeader(requestTemplate, "X-Authorization-tenantid")) {
			requestTemplate.header("X-Authorization-tenantid", TenantContext.getCurrentTenantId());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("== set saas default header name:{} values:{}.", "X-Authorization-tenantid", TenantContext.getCurrentTenantId());
			}
		}
		// The token goes out under both the underscore and the hyphen spelling, each checked on
		// its own. If only the underscore form is already present and the token is "abc", just the
		// hyphen header gets "abc". A blank token adds neither.
		if (hasNotHeader(requestTemplate, "X-Authorization-access_token") && StringUtil.isNotBlank(TenantContext.getTenantToken())) {
			requestTemplate.header("X-Authorization-access_token", TenantContext.getTenantToken());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("== set saas token header name:{} values:{}.", "X-Authorization-access_token", "******");
			}
		}
		if (hasNotHeader(requestTemplate, "X-Authorization-access-token") && StringUtil.isNotBlank(TenantContext.getTenantToken())) {
			requestTemplate.header("X-Authorization-access-token", TenantContext.getTenantToken());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("== set saas token header name:{} values:{}.", "X-Authorization-access-token", "******");
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("<=========================== end set saas default header ===========================>");
		}
	}

	private boolean hasNotHeader(RequestTemplate requestTemplate, String name) {
		return !hasHeader(requestTemplate, name);
	}

	/**
	 * Scans every template header key. A template with no headers gives false, so every default
	 * header is added.
	 */
	private boolean hasHeader(RequestTemplate requestTemplate, String name) {
		Set<String> headerNames = requestTemplate.headers().keySet();
		for (String headerName : headerNames) {
			// name不区分大小写
			if (headerName.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

}
