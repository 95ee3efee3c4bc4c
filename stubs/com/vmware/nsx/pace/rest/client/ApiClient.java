package com.vmware.nsx.pace.rest.client;

import feign.Feign;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

/**
 * Stand-in for the generated REST client module of the larger program: the marker type of its API
 * interfaces and a Feign builder that sends and reads JSON.
 */
public class ApiClient {

    /**
     * Implemented by every API interface that a Feign client is made for.
     */
    public interface Api {
    }

    public Feign.Builder getFeignBuilder() {
        return Feign.builder().encoder(new JacksonEncoder()).decoder(new JacksonDecoder());
    }
}
