/*
 * Registers the tenant header interceptor as a Feign request interceptor bean, and only when Feign
 * is on the classpath.
 */
package com.lc.ibps.saas.base.feign.config;

import com.lc.ibps.saas.base.feign.interceptor.TenantFeignInterceptor;

import feign.Feign;
import feign.RequestInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(Feign.class)
public class SaasConfig {
	@Bean
	public RequestInterceptor tenantFeignInterceptor() {
		return new TenantFeignInterceptor();
	}
}
