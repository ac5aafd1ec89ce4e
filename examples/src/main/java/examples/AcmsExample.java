/*
 * Starts a Spring context from acms-example.xml and prints a bean and two settings read through
 * DynamicConfigLoader. It then sends a change for example.timeout through
 * MdpConfigForwardServiceImp and prints the setting again after a one-second wait, so the output
 * shows whether the pushed value arrived.
 */
package examples;

import com.dalvonor.inf.acms.client.DynamicConfigLoader;
import com.dalvonor.inf.acms.client.core.ChangeHandler;
import com.dalvonor.inf.acms.client.core.ChangedConfig;
import com.dalvonor.inf.acms.client.service.MdpConfigForwardServiceImp;

import java.util.HashMap;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Starts a Spring context with the ACMS client (the stand-in must run) and shows one pushed change. */
public class AcmsExample {

    public static class PrintingHandler implements ChangeHandler {
        public void handle(List<ChangedConfig> changedConfigList) {
            System.out.println("handler got: " + changedConfigList);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("acms-example.xml");
        System.out.println("greeting bean: " + context.getBean("greeting"));
        System.out.println("example.timeout: " + DynamicConfigLoader.get("example.timeout"));
        System.out.println("example.host for this subnet: " + DynamicConfigLoader.getWithNET("example.host"));
        HashMap<String, String> change = new HashMap<String, String>();
        change.put("example.timeout", "45");
        new MdpConfigForwardServiceImp().sendDynConfig(1L, change, false);
        // The wait gives the change time to arrive; if it takes longer, the old value is printed.
        Thread.sleep(1000);
        System.out.println("example.timeout after the push: " + DynamicConfigLoader.get("example.timeout"));
        context.close();
        // System.exit ends the JVM even where threads left by the context or the client would keep
        // it alive.
        System.exit(0);
    }
}
