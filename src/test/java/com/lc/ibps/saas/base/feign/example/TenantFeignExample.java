/*
 * Runs a Spring Boot service whose /call endpoint stores the tenant and token query values in
 * TenantContext on the request thread, then calls the same service's /echo through a Feign client.
 * /echo answers with the headers it received, so the /call response shows exactly what the
 * outgoing Feign request carried.
 */
package com.lc.ibps.saas.base.feign.example;

import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example service of the platform: calls its own /echo through a Feign client,
 * so the tenant headers that the interceptor adds can be seen.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
@EnableFeignClients
@RestController
public class TenantFeignExample {
	@Autowired
	private EchoClient echoClient;

	/**
	 * The URL resolves to this same service through its server.port property.
	 */
	@FeignClient(name = "echo", url = "http://localhost:${server.port}")
	public interface EchoClient {
		@GetMapping("/echo")
		Map<String, String> echo();
	}

	@GetMapping("/echo")
	public Map<String, String> echo(@RequestHeader Map<String, String> headers) {
		// Header names map to one value each, so repeated headers show only one value.
		return headers;
	}

	@GetMapping("/call")
	public Map<String, String> call(@RequestParam(required = false) String tenant,
			@RequestParam(required = false) String token) {
		// A missing parameter stores null, overwriting any value this thread held from an earlier
		// request.
		TenantContext.setCurrentTenantId(tenant);
		TenantContext.setTenantToken(token);
		return echoClient.echo();
	}

	public static void main(String[] args) {
		SpringApplication.run(TenantFeignExample.class, args);
	}
}
