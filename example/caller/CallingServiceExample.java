package caller;

import com.vmware.nsx.pace.common.exceptions.FeignClientInitException;
import com.vmware.nsx.pace.framework.restutils.JsonUtil;
import com.vmware.nsx.pace.framework.restutils.RestClientFactory;
import com.vmware.nsx.pace.framework.restutils.feign.factory.ClientFactory;
import com.vmware.nsx.pace.framework.restutils.feign.factory.HttpsClientFactory;
import com.vmware.nsx.pace.framework.restutils.feign.properties.EgressSslSocketFactoryProperties;
import com.vmware.nsx.pace.framework.restutils.feign.properties.InClusterSslSocketFactoryProperties;
import com.vmware.nsx.pace.framework.restutils.feign.properties.NsxSslSocketFactoryProperties;
import com.vmware.nsx.pace.rest.client.ApiClient;

import feign.Param;
import feign.RequestLine;

import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpMethod;

/**
 * A calling service that takes the library in by component scan. It sends the JSON body given as
 * example.body to the path given as example.path through each client, and prints each answer.
 */
@SpringBootApplication(scanBasePackages = "com.vmware.nsx.pace.framework.restutils")
public class CallingServiceExample implements CommandLineRunner {

    interface ExampleApi extends ApiClient.Api {
        @RequestLine("POST {path}")
        Object post(@Param("path") String path, Object body);
    }

    @Value("${example.path}")
    String path;

    @Value("${example.body}")
    String body;

    @Value("${napi.host}")
    String napiHost;

    @Value("${example.https-host:localhost:7443}")
    String httpsHost;

    @Autowired
    RestClientFactory restClientFactory;

    @Autowired
    EgressSslSocketFactoryProperties egress;

    @Autowired
    InClusterSslSocketFactoryProperties inCluster;

    public static void main(String[] args) {
        SpringApplication.run(CallingServiceExample.class, args);
    }

    @Override
    public void run(String... args) {
        Object request = JsonUtil.extractObjectFromString(body, Object.class);
        print("napi GET", () -> restClientFactory.getLocalNapiRestClient().sendGetRequest(path, Object.class).getBody());
        print("napi POST", () -> restClientFactory.getLocalNapiRestClient()
                        .sendRequest(path, HttpMethod.POST, request, Object.class).getBody());
        print("service POST", () -> restClientFactory.getServiceClient()
                        .sendRequest(path, HttpMethod.POST, request, Object.class).getBody());
        print("feign POST", () -> new ClientFactory<ExampleApi>() {
            @Override
            public ExampleApi getClient() {
                return getBuilder().target(ExampleApi.class, "http://" + napiHost);
            }
        }.getClient().post(path, request));
        if (egress.getKeystorePath() != null) {
            print("feign egress POST", () -> httpsClient(egress).post(path, request));
        }
        if (inCluster.getKeystorePath() != null) {
            print("feign in-cluster POST", () -> httpsClient(inCluster).post(path, request));
        }
    }

    ExampleApi httpsClient(NsxSslSocketFactoryProperties properties) throws FeignClientInitException {
        return new HttpsClientFactory<ExampleApi>() {
            @Override
            public ExampleApi getClient() throws FeignClientInitException {
                return getBuilder(properties).target(ExampleApi.class, "https://" + httpsHost);
            }
        }.getClient();
    }

    static void print(String name, Callable<Object> call) {
        try {
            System.out.println(name + " answered:\n" + JsonUtil.getPrettyJsonString(call.call()));
        } catch (Exception e) {
            System.out.println(name + " failed: " + e);
        }
    }
}
