/*
 * Header names and values for internal service calls, plus a Feign interceptor that stamps each
 * outgoing request with a fixed user name, JSON content and accept types, an enterprise-admin flag
 * and a roles header.
 */
package com.vmware.nsx.pace.framework.restutils.feign;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Constants {
    public static final String HEADER_X_NSX_USERNAME = "X-NSX-Username";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_ACCEPT = "Accept";

    public static final String HEADER_X_ROLE_ENTERPRISE_ADMIN = "X-ROLE-ENTERPRISE_ADMIN";
    public static final String HEADER_X_NSX_ROLE = "x-nsx-roles";
    public static final String ROLENAME_ENTERPRISE_ADMIN = "enterprise_admin";

    /**
     * Stateless, so a single instance can be shared by any number of builders.
     */
    public static class InternalApp2AppInterceptor implements RequestInterceptor {

        @Override
        public void apply(RequestTemplate requestTemplate) {
            requestTemplate.header(HEADER_X_NSX_USERNAME, "admin");
            requestTemplate.header(HEADER_CONTENT_TYPE, "application/json");
            requestTemplate.header(HEADER_ACCEPT, "application/json");
            requestTemplate.header(HEADER_X_ROLE_ENTERPRISE_ADMIN, "1");
            // The roles header carries the role name as Base64 of its UTF-8 bytes, while the flag
            // header above carries a literal "1".
            requestTemplate.header(HEADER_X_NSX_ROLE,
                            Base64.getEncoder().encodeToString(ROLENAME_ENTERPRISE_ADMIN.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
