package com.vmware.nsx.pace.framework.restutils;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The Spring Boot service that the tests start: it takes the library in by component scan, as a
 * calling service does.
 */
@SpringBootApplication(scanBasePackages = "com.vmware.nsx.pace.framework.restutils")
public class CallingService {
}
