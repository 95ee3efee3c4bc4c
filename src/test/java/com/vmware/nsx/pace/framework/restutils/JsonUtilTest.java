package com.vmware.nsx.pace.framework.restutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonUtilTest {

   @Test
   void parsesAndPrints() throws IOException {
      assertEquals(Map.of("a", 1), JsonUtil.extractObjectFromString("{\"a\":1}", Map.class));
      assertNull(JsonUtil.extractObjectFromString("not json", Map.class));
      assertThrows(IOException.class, () -> JsonUtil.readValue("not json", Map.class));
      assertEquals("{\"a\":1}", JsonUtil.getJsonString(Map.of("a", 1)));
      assertEquals("{" + System.lineSeparator() + "  \"a\" : 1" + System.lineSeparator() + "}",
                   JsonUtil.getPrettyJsonString(Map.of("a", 1)));
   }
}
