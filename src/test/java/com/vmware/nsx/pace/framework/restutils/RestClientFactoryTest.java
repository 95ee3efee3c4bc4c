package com.vmware.nsx.pace.framework.restutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.nsx.pace.common.exceptions.UnknownHostException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.NestedTestConfiguration;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

import standin.StandInServer;

@SpringBootTest(properties = "endpoint.timeout=2")
class RestClientFactoryTest {

   static final CountingStandIn standIn = new CountingStandIn();
   static final AtomicInteger onceUnavailableHits = new AtomicInteger();

   static {
      standIn.server.createContext("/once-unavailable", exchange -> StandInServer.reply(exchange,
               onceUnavailableHits.incrementAndGet() == 1 ? 503 : 200, "{\"ready\":true}"));
      standIn.server.createContext("/stall", exchange -> {
         try {
            Thread.sleep(5000);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
         StandInServer.reply(exchange, 200, "{}");
      });
   }

   @DynamicPropertySource
   static void hosts(DynamicPropertyRegistry registry) {
      registry.add("napi.host", standIn::hostAndPort);
      registry.add("nsx.intelligence.localhost", standIn::hostAndPort);
   }

   @Autowired
   RestClientFactory factory;

   public static class Thing {
      public String name = "demo";
      public List<String> tags = List.of();
      public String note;
   }

   @Test
   void napiClientSendsJsonAndGetsWithIdentityHeaders() {
      EndPointRestClient client = factory.getLocalNapiRestClient();
      Map<?, ?> posted = client.sendRequest("/things/{id}", HttpMethod.POST, new Thing(), Map.class, 7).getBody();
      assertEquals("POST", posted.get("method"));
      assertEquals("/things/7", posted.get("path"));
      assertEquals(Map.of("name", "demo"), posted.get("body"));
      assertEquals("application/json", ((Map<?, ?>) posted.get("headers")).get("content-type"));

      HttpHeaders headers = new HttpHeaders();
      headers.set("X-Trace", "t1");
      Map<?, ?> put = client.sendRequest("/things", HttpMethod.PUT, new Thing(), Map.class, headers).getBody();
      assertEquals("t1", ((Map<?, ?>) put.get("headers")).get("x-trace"));

      Map<?, ?> got = client.sendGetRequest("/things", Map.class).getBody();
      assertEquals("GET", got.get("method"));
      Map<?, ?> gotHeaders = (Map<?, ?>) got.get("headers");
      assertEquals("nsx-intelligence", gotHeaders.get("x-nsx-username"));
      assertEquals("pace_node", gotHeaders.get("x-nsx-node-id"));
      assertEquals("principal_identity", gotHeaders.get("x-nsx-groups"));
   }

   @Test
   void serviceClientSendsIntelligenceHeaders() {
      Map<?, ?> echo = factory.getServiceClient().sendRequest("/service", HttpMethod.POST, new Thing(), Map.class).getBody();
      Map<?, ?> headers = (Map<?, ?>) echo.get("headers");
      assertEquals("1", headers.get("x-role-enterprise_admin"));
      // The template's default identity headers follow the ones given, so the username comes first.
      assertTrue(((String) headers.get("x-nsx-username")).startsWith("admin,"), headers.toString());
   }

   @Test
   void forbiddenIsTriedFourTimesAndOtherClientErrorsOnce() {
      EndPointRestClient client = factory.getLocalNapiRestClient();
      assertThrows(HttpClientErrorException.Forbidden.class,
                   () -> client.sendRequest("/count/403", HttpMethod.POST, new Thing(), Map.class));
      assertEquals(4, standIn.hits("/count/403"));
      assertThrows(HttpClientErrorException.NotFound.class, () -> client.sendGetRequest("/count/404", Map.class));
      assertEquals(1, standIn.hits("/count/404"));
   }

   @Test
   void serviceUnavailableIsWaitedOut() {
      Map<?, ?> answer = factory.getLocalNapiRestClient()
                                .sendRequest("/once-unavailable", HttpMethod.GET, null, Map.class).getBody();
      assertEquals(Map.of("ready", true), answer);
      assertEquals(2, onceUnavailableHits.get());
   }

   @Test
   void stalledAnswerFailsAfterEndpointTimeout() {
      ResourceAccessException e = assertThrows(ResourceAccessException.class, () -> factory.getLocalNapiRestClient()
               .sendRequest("/stall", HttpMethod.GET, null, Map.class));
      assertTrue(e.getCause() instanceof java.net.SocketTimeoutException, e.toString());
      assertThrows(ResourceAccessException.class, () -> factory.getLocalNapiRestClient().sendGetRequest("/stall", Map.class));
   }

   @Nested
   @NestedTestConfiguration(NestedTestConfiguration.EnclosingConfiguration.OVERRIDE)
   @SpringBootTest(properties = "napi.host=no-such-host.invalid")
   class UnknownHost {

      @Autowired
      RestClientFactory factory;

      @Test
      void isRethrownAsCommonExceptionNamingHost() {
         UnknownHostException e = assertThrows(UnknownHostException.class, () -> factory.getLocalNapiRestClient()
                  .sendRequest("/things", HttpMethod.POST, new Thing(), Map.class));
         assertTrue(e.getMessage().contains("no-such-host.invalid"), e.getMessage());
      }
   }
}
