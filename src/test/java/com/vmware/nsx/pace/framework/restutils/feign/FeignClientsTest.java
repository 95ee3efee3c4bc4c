package com.vmware.nsx.pace.framework.restutils.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.nsx.pace.common.exceptions.FeignClientInitException;
import com.vmware.nsx.pace.framework.restutils.CountingStandIn;
import com.vmware.nsx.pace.framework.restutils.feign.factory.ClientFactory;
import com.vmware.nsx.pace.framework.restutils.feign.factory.HttpsClientFactory;
import com.vmware.nsx.pace.framework.restutils.feign.properties.EgressSslSocketFactoryProperties;
import com.vmware.nsx.pace.framework.restutils.feign.properties.InClusterSslSocketFactoryProperties;
import com.vmware.nsx.pace.framework.restutils.feign.properties.NsxSslSocketFactoryProperties;
import com.vmware.nsx.pace.rest.client.ApiClient;

import feign.FeignException;
import feign.Param;
import feign.RequestLine;
import feign.RetryableException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import standin.StandInServer;

@SpringBootTest
class FeignClientsTest {

    static final String PASSWORD = "changeit";
    static final CountingStandIn standIn = new CountingStandIn();
    static final Path stores = makeStores();
    static final int httpsPort = startHttpsStandIn();

    interface EchoApi extends ApiClient.Api {
        @RequestLine("POST /things")
        Map<String, Object> post(Map<String, Object> body);

        @RequestLine("GET /count/{status}")
        Map<String, Object> count(@Param("status") int status);
    }

    class EchoClientFactory implements ClientFactory<EchoApi> {
        @Override
        public EchoApi getClient() {
            return getBuilder().target(EchoApi.class, "http://" + standIn.hostAndPort());
        }
    }

    class SecureEchoClientFactory implements HttpsClientFactory<EchoApi> {
        final NsxSslSocketFactoryProperties properties;

        SecureEchoClientFactory(NsxSslSocketFactoryProperties properties) {
            this.properties = properties;
        }

        @Override
        public EchoApi getClient() throws FeignClientInitException {
            return getBuilder(properties).target(EchoApi.class, "https://localhost:" + httpsPort);
        }
    }

    @DynamicPropertySource
    static void storeSettings(DynamicPropertyRegistry registry) {
        for (String prefix : List.of("restclient.ssl.egress.", "restclient.ssl.incluster.")) {
            registry.add(prefix + "keystore-path", () -> stores.resolve("keystore.p12").toString());
            registry.add(prefix + "truststore-path", () -> stores.resolve("truststore.p12").toString());
            registry.add(prefix + "keystore-password", () -> PASSWORD);
            registry.add(prefix + "truststore-password", () -> PASSWORD);
        }
    }

    @Autowired
    EgressSslSocketFactoryProperties egress;

    @Autowired
    InClusterSslSocketFactoryProperties inCluster;

    @Test
    void clientFactorySendsJsonWithAppToAppHeaders() {
        Map<String, Object> echo = new EchoClientFactory().getClient().post(Map.of("name", "demo"));
        assertEquals(Map.of("name", "demo"), echo.get("body"));
        Map<?, ?> headers = (Map<?, ?>) echo.get("headers");
        assertEquals("admin", headers.get("x-nsx-username"));
        assertEquals("1", headers.get("x-role-enterprise_admin"));
        assertEquals("ZW50ZXJwcmlzZV9hZG1pbg==", headers.get("x-nsx-roles"));
        assertEquals("application/json", headers.get("accept"));
    }

    @Test
    void serverErrorsAreRetriedFiveTimesAndClientErrorsAreNot() {
        EchoApi client = new EchoClientFactory().getClient();
        assertThrows(RetryableException.class, () -> client.count(599));
        assertEquals(5, standIn.hits("/count/599"));
        FeignException e = assertThrows(FeignException.class, () -> client.count(499));
        assertFalse(e instanceof RetryableException);
        assertEquals(1, standIn.hits("/count/499"));
    }

    @Test
    @DirtiesContext
    void httpsClientFactoryReachesMutualTlsServer() throws Exception {
        for (NsxSslSocketFactoryProperties properties : List.of(egress, inCluster)) {
            assertEquals("POST", new SecureEchoClientFactory(properties).getClient().post(Map.of()).get("method"));
            assertFalse(properties.toString().contains(PASSWORD), properties.toString());
        }
        egress.setKeystorePassword("wrong");
        assertThrows(FeignClientInitException.class, () -> new SecureEchoClientFactory(egress).getClient());
    }

    /**
     * One key pair for localhost and 127.0.0.1, which the server and the client both present, and a
     * truststore that holds its certificate.
     */
    static Path makeStores() {
        try {
            Path dir = Files.createTempDirectory("stores");
            String keystore = dir.resolve("keystore.p12").toString();
            String cert = dir.resolve("localhost.cer").toString();
            keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext",
                            "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-keystore", keystore, "-storepass", PASSWORD);
            keytool("-exportcert", "-alias", "localhost", "-keystore", keystore, "-storepass", PASSWORD, "-file", cert);
            keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", cert, "-keystore",
                            dir.resolve("truststore.p12").toString(), "-storepass", PASSWORD);
            return dir;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + command);
        }
    }

    static int startHttpsStandIn() {
        try {
            return StandInServer.start(0, stores.resolve("keystore.p12").toString(), stores.resolve("truststore.p12").toString(),
                            PASSWORD).getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
