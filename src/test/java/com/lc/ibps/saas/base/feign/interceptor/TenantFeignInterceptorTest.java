/*
 * Checks the RequestInterceptor defined by SaasConfig and SecrectConfig against the thread's
 * tenant context and the current servlet request. Each apply call builds a fresh context with the
 * inner secret set to a test value, runs the interceptor on the given template and returns the
 * template's headers. Tests set thread state before applying, and reset clears it afterwards.
 */
package com.lc.ibps.saas.base.feign.interceptor;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.saas.base.feign.config.SaasConfig;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class TenantFeignInterceptorTest {
	/**
	 * Tenant values and the bound request live on the thread, so clearing them keeps one test's
	 * state out of the next.
	 */
	@AfterEach
	void reset() {
		TenantContext.setCurrentTenantId(null);
		TenantContext.setTenantToken(null);
		RequestContextHolder.resetRequestAttributes();
	}

	private Map<String, Collection<String>> apply(RequestTemplate template) {
		// getBean throws unless the context holds exactly one RequestInterceptor bean.
		new ApplicationContextRunner().withUserConfiguration(SaasConfig.class, SecrectConfig.class)
				.withPropertyValues("ibps.secret.inner=s3cret")
				.run(context -> context.getBean(RequestInterceptor.class).apply(template));
		return template.headers();
	}

	private void currentRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("X-Authorization-anonymous", "yes");
		// X-Other is expected not to be forwarded, since only the anonymous header appears in the
		// results.
		request.addHeader("X-Other", "no");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@Test
	void addsSecretTenantTokensAndForwardsAnonymous() {
		currentRequest();
		TenantContext.setCurrentTenantId("t1");
		TenantContext.setTenantToken("abc");
		assertThat(apply(new RequestTemplate())).containsOnly(
				Map.entry("X-Authorization-anonymous", List.of("yes")),
				Map.entry("X-Authorization-inner", List.of("s3cret")),
				Map.entry("X-Authorization-tenantid", List.of("t1")),
				Map.entry("X-Authorization-access_token", List.of("abc")),
				Map.entry("X-Authorization-access-token", List.of("abc")));
	}

	@Test
	void keepsHeadersOfTheCallSkipsBlankTokenAndNeedsNoRequest() {
		currentRequest();
		TenantContext.setCurrentTenantId("t1");
		TenantContext.setTenantToken(" ");
		// Lower-case headers already on the template are expected to be kept, with no capitalised
		// copies added.
		RequestTemplate template = new RequestTemplate().header("x-authorization-anonymous", "no")
				.header("x-authorization-tenantid", "t0");
		assertThat(apply(template)).containsOnly(
				Map.entry("x-authorization-anonymous", List.of("no")),
				Map.entry("X-Authorization-inner", List.of("s3cret")),
				Map.entry("x-authorization-tenantid", List.of("t0")));

		// With no bound request and no tenant values, only the inner secret header is expected.
		reset();
		assertThat(apply(new RequestTemplate())).containsOnly(Map.entry("X-Authorization-inner", List.of("s3cret")));
	}
}
