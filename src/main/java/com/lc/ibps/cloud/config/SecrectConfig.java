/*
 * Exposes the ibps.secret.inner property value as the inner secret through a configuration bean.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecrectConfig {
	@Value("${ibps.secret.inner}")
	private String innerSecretValue;

	public String getInnerSecretValue() {
		return innerSecretValue;
	}
}
