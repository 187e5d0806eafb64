/*
 * Boots the Spring application, scanning beans and JPA entities under com.ai.bss rather than only
 * this package, and turns on annotation-driven caching.
 */
package com.ai.bss.software;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cache.annotation.EnableCaching;

@SpringBootApplication(scanBasePackages = "com.ai.bss")
@EntityScan("com.ai.bss")
@EnableCaching
public class SoftwareApplication {
    public static void main(String[] args) {
        SpringApplication.run(SoftwareApplication.class, args);
    }
}
