package com.vmware.nsx.pace.framework.restutils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.vmware.nsx.logging.LogMessageId;
import com.vmware.nsx.logging.Logger;
import com.vmware.nsx.pace.common.exceptions.PaceErrorCode;

import java.io.IOException;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 *    Implements the utility class to handle json object.
 *
 */
public class JsonUtil {
   private static Logger logger = Logger.getLogger(LogMessageId.NSX_INTELLIGENCE);

   /**
    * This method parse the string json object to the provided Java types.
    * Returns null if the string cannot be parsed.
    *
    * @param <T>
    * @param jsonString
    * @param objectType
    * @return
    */
   public static <T> T extractObjectFromString(final String jsonString, final Class<T> objectType) {
      try {
         // A new mapper is made on each call. Any failure, including null input, gives null, the
         // same result as the JSON text "null".
         return new ObjectMapper().readValue(jsonString, objectType);
      } catch (Throwable t) {
         logger.warn(t, "Could not extract object for Type {}.", objectType);
         return null;
      }
   }

   /**
    * This method parse the string json object to the provided Java types.
    *
    * @param <T>
    * @param jsonValue
    * @param valueType
    * @return
    * @throws IOException
    */
   public static <T> T readValue(final String jsonValue, final Class<T> valueType) throws IOException {
      // Unlike extractObjectFromString, parse errors reach the caller.
      return new ObjectMapper().readValue(jsonValue, valueType);
   }

   /**
    * Returns the Json string for the Object, or an empty string if it cannot be serialized.
    *
    * @param node
    * @return
    */
   public static String getJsonString(Object node) {
      ObjectMapper mapper = new ObjectMapper();
      // With this off, an object with no serializable properties becomes "{}" instead of failing.
      mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
      try {
         return mapper.writer().writeValueAsString(node);
      } catch(Throwable e) {
         logger.warn(e, "unable to print the json for object {}",node );
      }
      // An empty string is returned when serialization fails, so logging never throws from here.
      return "";
   }

   public static String getPrettyJsonString(final Object obj) {
      // A null input gives null, not the text "null".
      if (obj == null) {
         return null;
      }
      try {
         return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(obj);
      } catch (Exception e) {
         logger.error(PaceErrorCode.JSON_CONVERSION_FAILED.getId(), e,
                      "Failed to convert to JSON format.");
      }
      return null;
   }

   // Set up Http Message converter to use a customized Object mapper, set
   // serialization
   // inclusion to NON_EMPTY to ensure empty collections and objects as well as
   // null fields are not included
   public static MappingJackson2HttpMessageConverter getMessageConverter() {
      ObjectMapper objMapper = new ObjectMapper().
                                setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
      MappingJackson2HttpMessageConverter msgConverter = new MappingJackson2HttpMessageConverter();
      msgConverter.setObjectMapper(objMapper);
      return msgConverter;
   }
}
